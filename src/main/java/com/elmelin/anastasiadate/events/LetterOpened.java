/*
 * An event carrying the id of the user whose letter was opened.
 */
package com.elmelin.anastasiadate.events;

public class LetterOpened {
    public final String userId;

    public LetterOpened(String userId) {
        this.userId = userId;
    }
}
