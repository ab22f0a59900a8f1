package com.elmelin.anastasiadate.data.tracking.annals;

/**
 * A click on a push of the push provider, for tracking.
 */
public class ClickOnOnesignalPushNotification {
}
