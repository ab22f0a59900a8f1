package com.elmelin.anastasiadate.data.tracking.annals;

/**
 * A displayed push notification, for tracking.
 */
public class PushReceivedEventData extends PushEventData {
    /**
     * The constructor is package-private, so only this package makes these, as
     * PushEventDataFactory does.
     */
    PushReceivedEventData(long senderId, String type) {
        super(senderId, type);
    }
}
