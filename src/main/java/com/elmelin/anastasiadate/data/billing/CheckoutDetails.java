package com.elmelin.anastasiadate.data.billing;

/**
 * What sending a chat message cost (answer of ApiServer.chatMessage).
 */
public class CheckoutDetails {
}
