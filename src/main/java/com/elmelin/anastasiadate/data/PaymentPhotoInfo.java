package com.elmelin.anastasiadate.data;

/**
 * The paid chat photo to buy (body of ApiServer.payPhoto).
 */
public class PaymentPhotoInfo {
}
