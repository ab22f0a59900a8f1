package com.elmelin.anastasiadate.data.chat;

import com.welrotec.mdtlib.functional.Maybe;

/**
 * A push message: who sent it, its kind, title, text (maybe none) and the link it opens.
 */
public class PushNotificationMessage {
    private long _senderId;
    private String _type;
    private String _title;
    private String _text;
    private String _uri;

    public long senderId() {
        return _senderId;
    }

    public String type() {
        return _type;
    }

    public String getTitle() {
        return _title;
    }

    public Maybe<String> text() {
        return _text == null ? Maybe.<String>nothing() : Maybe.value(_text);
    }

    public String getUri() {
        return _uri;
    }
}
