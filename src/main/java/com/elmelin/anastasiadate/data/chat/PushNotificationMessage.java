package com.elmelin.anastasiadate.data.chat;

import android.os.Bundle;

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

    /**
     * A push as its data comes: strings under "sender-id", "type", "title", "text" and "uri".
     */
    public PushNotificationMessage(Bundle data) {
        // A missing sender id reads as 0. A value that is not a number throws
        // NumberFormatException and stops the push from being read.
        _senderId = Long.parseLong(data.getString("sender-id", "0"));
        // The other fields stay null when absent.
        _type = data.getString("type");
        _title = data.getString("title");
        _text = data.getString("text");
        _uri = data.getString("uri");
    }

    public long senderId() {
        return _senderId;
    }

    public String type() {
        return _type;
    }

    public String getTitle() {
        return _title;
    }

    /**
     * Absent text gives nothing; an empty string is still a value.
     */
    public Maybe<String> text() {
        return _text == null ? Maybe.<String>nothing() : Maybe.value(_text);
    }

    public String getUri() {
        return _uri;
    }
}
