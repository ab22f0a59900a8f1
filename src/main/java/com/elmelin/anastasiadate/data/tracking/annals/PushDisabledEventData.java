package com.elmelin.anastasiadate.data.tracking.annals;

/**
 * A push not shown because the member turned notifications off, for tracking.
 */
public class PushDisabledEventData extends PushEventData {
    /**
     * The constructor is package-private, so only this package makes these, as
     * PushEventDataFactory does.
     */
    PushDisabledEventData(long senderId, String type) {
        super(senderId, type);
    }
}
