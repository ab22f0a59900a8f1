package com.elmelin.anastasiadate.data.tracking.annals;

import java.io.Serializable;

/**
 * What the tracking service is told of a push: its sender and kind.
 */
public abstract class PushEventData implements Serializable {
    /**
     * Set once in the constructor; this class exposes no getters.
     */
    private final long _senderId;
    private final String _type;

    PushEventData(long senderId, String type) {
        _senderId = senderId;
        _type = type;
    }
}
