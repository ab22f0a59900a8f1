package com.elmelin.anastasiadate.data.notification;

/**
 * A counter of new events of one kind (mail, chat, ...), or one event of a chat the notifications
 * call was asked about by its token: the lady's "message" (text or smiley) or her "bye".
 */
public class Notification {
    /**
     * The type says which other fields apply: a message carries text or a smiley, and the rest may
     * be null.
     */
    private String _type;
    private String _token;
    private String _text;
    private String _smiley;

    public String type() {
        return _type;
    }

    public String token() {
        return _token;
    }

    public String text() {
        return _text;
    }

    public String smiley() {
        return _smiley;
    }
}
