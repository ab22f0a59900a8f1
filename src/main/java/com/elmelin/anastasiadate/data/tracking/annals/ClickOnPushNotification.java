package com.elmelin.anastasiadate.data.tracking.annals;

/**
 * A click on a push notification, for tracking.
 */
public class ClickOnPushNotification extends PushEventData {
    /**
     * The constructor is package-private, so only this package makes these, as
     * PushEventDataFactory does.
     */
    ClickOnPushNotification(long senderId, String type) {
        super(senderId, type);
    }
}
