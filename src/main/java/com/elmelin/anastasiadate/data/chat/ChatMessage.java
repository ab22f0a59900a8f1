package com.elmelin.anastasiadate.data.chat;

import java.io.Serializable;

/**
 * One line of a chat's log: a text or a smiley, written by the member or by the lady.
 */
public class ChatMessage implements Serializable {
    /**
     * True for the member's own lines, false for the lady's.
     */
    private final boolean _mine;
    private final String _text;
    private final String _smiley;

    /**
     * Kept as Serializable, so every field must stay serializable for the log to be saved.
     */
    public ChatMessage(boolean mine, String text, String smiley) {
        _mine = mine;
        _text = text;
        _smiley = smiley;
    }

    public boolean mine() {
        return _mine;
    }

    public String text() {
        return _text;
    }

    public String smiley() {
        return _smiley;
    }
}
