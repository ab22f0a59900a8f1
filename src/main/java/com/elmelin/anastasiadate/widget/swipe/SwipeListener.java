/*
 * Gesture callbacks that turn a mostly vertical fling into one of two optional actions; the
 * with-methods set them and return this, so they can be chained after construction.
 */
package com.elmelin.anastasiadate.widget.swipe;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * Runs an action on a vertical fling up or down, while its controller (if any) is active.
 */
public class SwipeListener extends GestureDetector.SimpleOnGestureListener {
    private Runnable _onUp;
    private Runnable _onDown;
    private ViewController _controller;

    public SwipeListener(Context context) {
    }

    public SwipeListener withOnUpSwipeRunnable(Runnable onUp) {
        _onUp = onUp;
        return this;
    }

    public SwipeListener withOnDownSwipeRunnable(Runnable onDown) {
        _onDown = onDown;
        return this;
    }

    public SwipeListener withViewController(ViewController controller) {
        _controller = controller;
        return this;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // Rejects a fling with no start event, one at least as fast sideways as vertically, and
        // any fling while a controller is set but inactive; e.g. velocities x=300, y=-1200 pass,
        // while x=300, y=-200 fail.
        if (start == null || Math.abs(velocityY) <= Math.abs(velocityX)
                || (_controller != null && !_controller.isActive())) {
            return false;
        }
        // Screen y grows downward, so an end above the start (smaller y) counts as an up swipe.
        final Runnable action = end.getY() < start.getY() ? _onUp : _onDown;
        if (action != null) {
            action.run();
        }
        // Reports the fling as handled only when an action actually ran.
        return action != null;
    }
}
