/*
 * Relays every motion event a gesture overlay reports, at start, during, at the end and on cancel,
 * to a GestureDetector that calls the swipe listener's callbacks. The constructor registers the
 * detector with the overlay, so building one is enough to start receiving events.
 */
package com.elmelin.anastasiadate.widget.swipe;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feeds the touches that pass a gesture overlay to a swipe listener; the overlay keeps it.
 */
public class SwipeDetector implements GestureOverlayView.OnGestureListener {
    /**
     * Built around the swipe listener, whose onDown and onFling decide what a touch does.
     */
    private final GestureDetector _detector;

    public SwipeDetector(Context context, GestureOverlayView overlay, SwipeListener listener) {
        _detector = new GestureDetector(context, listener);
        overlay.addOnGestureListener(this);
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
        _detector.onTouchEvent(event);
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        _detector.onTouchEvent(event);
    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        _detector.onTouchEvent(event);
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        _detector.onTouchEvent(event);
    }
}
