package com.elmelin.anastasiadate.data.tracking.annals;

import com.elmelin.anastasiadate.data.chat.PushNotificationMessage;

/**
 * The tracking data of a push: clicked, not shown as notifications are off, or shown.
 */
public final class PushEventDataFactory {
    private PushEventDataFactory() {
    }

    public static PushEventData getPushEventData(PushNotificationMessage message, boolean disabled, boolean clicked) {
        // A click wins over the disabled flag: a clicked push is tracked as a click even when
        // notifications are off.
        if (clicked) {
            return new ClickOnPushNotification(message.senderId(), message.type());
        }
        return disabled ? new PushDisabledEventData(message.senderId(), message.type())
                : new PushReceivedEventData(message.senderId(), message.type());
    }
}
