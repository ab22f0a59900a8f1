/*
 * Feeds every touch event to a ScaleGestureDetector and a GestureDetector and always consumes it.
 * Pinches and double taps go through zoomTo, which clamps the scale to the range 1 to 4, applies
 * it as the view's scale, recentres the view at 1 and calls updateLock. Drags move the view by
 * translation only while it is zoomed, bounded so the enlarged photo keeps covering the view.
 * _scale is the state that all the gestures share.
 */
package com.elmelin.anastasiadate.widget.photo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.welrotec.mdtlib.images.widget.LazyLoadImageView;

/**
 * A lazily loaded photo that zooms with a pinch or a double tap and pans while zoomed; a single
 * tap runs the click action.
 */
public class ZoomableLazyLoadImageView extends LazyLoadImageView {
    /**
     * Upper limit that zoomTo clamps the scale to.
     */
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector _scaleDetector;
    private final GestureDetector _gestureDetector;
    private float _scale = 1f;

    public ZoomableLazyLoadImageView(Context context, final Runnable onClick) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous event, so it multiplies the
                // current scale: 2 times 1.1 gives 2.2, and the result is then clamped.
                zoomTo(_scale * detector.getScaleFactor());
                return true;
            }
        });
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                onClick.run();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Works as a toggle: any zoom above 1 returns to 1, and an unzoomed photo goes to
                // 2.
                zoomTo(_scale > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent start, MotionEvent event, float dx, float dy) {
                // While unzoomed, a drag leaves the translation alone.
                if (_scale == 1f) {
                    return false;
                }
                // The zoomed photo is kept covering the view.
                final float maxX = (_scale - 1f) * getWidth() / 2;
                final float maxY = (_scale - 1f) * getHeight() / 2;
                // Example: width 400 at scale 2 gives maxX 200. With a translation of 150 and dx
                // -80 the result would be 230, so it is clamped to 200.
                setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - dx)));
                setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - dy)));
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        _scaleDetector.onTouchEvent(event);
        _gestureDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the whole gesture, including the later events
        // both detectors need.
        return true;
    }

    private void zoomTo(float scale) {
        _scale = Math.max(1f, Math.min(scale, MAX_SCALE));
        setScaleX(_scale);
        setScaleY(_scale);
        // Back at scale 1 the translation is cleared, so the photo is centred again.
        if (_scale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
        // Called on every zoom change, even when the locked state stays the same.
        updateLock(_scale > 1f);
    }

    /**
     * Told whether the photo is zoomed, so that its container leaves the gestures to it meanwhile.
     */
    protected void updateLock(boolean isLocked) {
    }
}
