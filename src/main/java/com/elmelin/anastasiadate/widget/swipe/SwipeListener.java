package com.elmelin.anastasiadate.widget.swipe;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * Runs one job on a vertical fling up and another on a fling down, while its controller (if any)
 * is active.
 */
public class SwipeListener extends GestureDetector.SimpleOnGestureListener {
    private final float _minDistance;
    private Runnable _onUp;
    private Runnable _onDown;
    private ViewController _controller;

    public SwipeListener(Context context) {
        _minDistance = 40 * context.getResources().getDisplayMetrics().density;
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
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (start == null || (_controller != null && !_controller.isActive())) {
            return false;
        }
        final float dy = end.getY() - start.getY();
        if (Math.abs(dy) < _minDistance || Math.abs(dy) < Math.abs(end.getX() - start.getX())) {
            return false;
        }
        final Runnable job = dy < 0 ? _onUp : _onDown;
        if (job != null) {
            job.run();
        }
        return true;
    }
}
