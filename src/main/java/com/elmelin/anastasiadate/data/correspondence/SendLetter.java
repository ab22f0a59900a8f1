package com.elmelin.anastasiadate.data.correspondence;

import java.io.Serializable;

/**
 * A letter the server refused for want of credits, kept to be sent again after a purchase.
 */
public class SendLetter implements Serializable {
    private final long _ladyId;
    private final long _replyTo;
    private final String _body;

    /**
     * The fields cannot change after construction, so a kept letter is resent with the same lady,
     * reply target and text.
     */
    public SendLetter(long ladyId, long replyTo, String body) {
        _ladyId = ladyId;
        _replyTo = replyTo;
        _body = body;
    }

    public long ladyId() {
        return _ladyId;
    }

    public long replyTo() {
        return _replyTo;
    }

    public String body() {
        return _body;
    }
}
