package com.elmelin.anastasiadate.data.notification;

/**
 * A counter of new events of one kind (mail, chat, ...).
 */
public class Notification {
}
