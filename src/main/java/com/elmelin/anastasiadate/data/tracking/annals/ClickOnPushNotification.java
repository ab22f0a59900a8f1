package com.elmelin.anastasiadate.data.tracking.annals;

/**
 * A click on a push notification, for tracking.
 */
public class ClickOnPushNotification {
}
