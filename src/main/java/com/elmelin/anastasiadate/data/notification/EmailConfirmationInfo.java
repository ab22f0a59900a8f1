package com.elmelin.anastasiadate.data.notification;

/**
 * The code that confirms the member's e-mail.
 */
public class EmailConfirmationInfo {
}
