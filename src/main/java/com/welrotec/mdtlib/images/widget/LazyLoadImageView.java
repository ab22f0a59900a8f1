/*
 * Loads the requested description fitted to the view's size through the shared ImageObtainer,
 * wrapped by the post-resize transform when one is set. Each new request or pending size change
 * cancels the previous request and resets the view to the default drawable, or to none. A zero
 * width or height defers loading until onSizeChanged reports a size. The observer hears
 * requestStarted before each request is sent and requestEnded when its result is delivered.
 */
package com.welrotec.mdtlib.images.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrotec.mdtlib.functional.Cancellable;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.description.ResizeToFitInRect;
import com.welrotec.mdtlib.images.engine.ImageObtainer;

/**
 * <p>
 *     An image view that loads the requested description once it knows its size: the image
 *     resized to fit the view, then given the post-resize transform. The default drawable shows
 *     while loading and stays when the load fails.
 * </p>
 */
public class LazyLoadImageView extends ImageView {
    public interface RequestObserver {
        void requestStarted();

        /**
         * Called after success and after failure.
         */
        void requestEnded();
    }

    public interface TransformDescription {
        /**
         * Gets the resize step and returns the description actually requested, for example a
         * RoundImage built around it.
         */
        Description transform(ResizeToFitInRect resized);
    }

    private int _defaultResId;
    private Description _requested;
    private TransformDescription _transform;
    private RequestObserver _observer;
    private Cancellable _request;
    private boolean _waitingForSize;

    public LazyLoadImageView(Context context) {
        super(context);
    }

    public LazyLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefault(int drawableResId) {
        _defaultResId = drawableResId;
    }

    public void setPostresizeTransformDescription(TransformDescription transform) {
        _transform = transform;
    }

    public void setRequestObserver(RequestObserver observer) {
        _observer = observer;
    }

    /**
     * Null drops the current request.
     */
    public void setRequestedImage(Description description) {
        _requested = description;
        load();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only a deferred load reruns; a size change after a request was sent keeps the current
        // request and its bitmap.
        if (_waitingForSize) {
            load();
        }
    }

    private void load() {
        if (_request != null) {
            _request.cancel();
            _request = null;
        }
        if (_defaultResId != 0) {
            setImageResource(_defaultResId);
        } else {
            setImageDrawable(null);
        }
        // With zero width or height there is nothing to fit to, so the flag is set and the next
        // onSizeChanged retries the load.
        _waitingForSize = _requested != null && (getWidth() == 0 || getHeight() == 0);
        if (_requested == null || _waitingForSize) {
            return;
        }
        final ResizeToFitInRect resized = new ResizeToFitInRect(getWidth(), getHeight(), _requested);
        final Description description = _transform == null ? resized : _transform.transform(resized);
        if (_observer != null) {
            _observer.requestStarted();
        }
        _request = ImageObtainer.instance().requestImage(description, new Receiver<Bitmap>() {
            @Override
            public void receive(Bitmap image) {
                // Cleared first so a later load does not cancel a request that has already
                // delivered; a null image leaves the default drawable shown.
                _request = null;
                if (image != null) {
                    setImageBitmap(image);
                }
                if (_observer != null) {
                    _observer.requestEnded();
                }
            }
        });
    }
}
