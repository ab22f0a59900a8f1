package com.elmelin.anastasiadate.widget.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of an adapter's views, each of one width, showing several at once; it tells
 * a listener of the touches it gets, so that a parent can hold back its own swipes meanwhile.
 */
public class MultiViewSlider extends HorizontalScrollView {
    public interface SliderTouchEventListener {
        void onSliderTouch(MotionEvent event);
    }

    private final LinearLayout _content;
    /**
     * Until initialize() is called, items take their own width.
     */
    private int _itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private SliderTouchEventListener _touchListener;

    public MultiViewSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        _content = new LinearLayout(context);
        // A HorizontalScrollView holds a single child, so items go into this row.
        addView(_content);
    }

    /**
     * Applies only to adapters set afterwards; views already added keep their width.
     */
    public void initialize(int itemWidth) {
        _itemWidth = itemWidth;
    }

    public void setSliderTouchEventListener(SliderTouchEventListener listener) {
        _touchListener = listener;
    }

    public void setAdapter(BaseAdapter adapter) {
        _content.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // No convertView is passed, so every item is a fresh view.
            _content.addView(adapter.getView(i, null, _content),
                    new LinearLayout.LayoutParams(_itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (_touchListener != null) {
            // Told of every event before the scroll view handles it, including those a child ends
            // up taking.
            _touchListener.onSliderTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
