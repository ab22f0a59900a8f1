package com.elmelin.anastasiadate.data.billing;

/**
 * A ticket to buy (body of ApiServer.purchase).
 */
public class Ticket {
}
