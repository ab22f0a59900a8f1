/*
 * Changes a view's layout height linearly on each frame over 300 ms, and reports to the given
 * listener.
 */
package com.elmelin.anastasiadate.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from one value to another.
 */
public class VerticalResizeAnimation extends Animation {
    private final View _view;
    private final float _fromHeight;
    private final float _toHeight;

    public VerticalResizeAnimation(View view, float fromHeight, float toHeight, AnimationListener listener) {
        _view = view;
        _fromHeight = fromHeight;
        _toHeight = toHeight;
        setDuration(300);
        setAnimationListener(listener);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The height is truncated to int and written into the view's existing layout params, and
        // requestLayout makes it take effect. Example: from 100 to 300 at interpolated time 0.25
        // gives 150.
        _view.getLayoutParams().height = (int) (_fromHeight + (_toHeight - _fromHeight) * interpolatedTime);
        _view.requestLayout();
    }
}
