package com.elmelin.anastasiadate.data.member;

/**
 * A lady as lists show her.
 */
public class Member extends Person {
    private int _availability;
    private boolean _starred;

    /**
     * 1 means online.
     */
    public int availability() {
        return _availability;
    }

    /**
     * True when she is in the member's contact list.
     */
    public boolean starred() {
        return _starred;
    }

    /**
     * This changes only this object; nothing here tells the server.
     */
    public void setStarred(boolean starred) {
        _starred = starred;
    }
}
