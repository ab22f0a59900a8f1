/*
 * Callbacks for when scrolling begins and when it stops.
 */
package com.elmelin.anastasiadate.widget.scroll;

public interface ScrollStateListener {
    void onScrollStart();

    void onScrollStopped();
}
