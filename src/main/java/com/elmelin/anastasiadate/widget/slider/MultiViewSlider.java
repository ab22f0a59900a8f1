package com.elmelin.anastasiadate.widget.slider;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of an adapter's views, each of one width, that reports the touches it gets.
 */
public class MultiViewSlider extends HorizontalScrollView {
    public interface SliderTouchEventListener {
        void onSliderTouch(MotionEvent event);
    }

    private final LinearLayout _strip;
    private SliderTouchEventListener _touchListener;
    private BaseAdapter _adapter;
    private int _itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    private final DataSetObserver _observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public MultiViewSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        _strip = new LinearLayout(context);
        addView(_strip);
    }

    public void setSliderTouchEventListener(SliderTouchEventListener listener) {
        _touchListener = listener;
    }

    public void initialize(int itemWidthPx) {
        _itemWidth = itemWidthPx;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (_adapter != null) {
            _adapter.unregisterDataSetObserver(_observer);
        }
        _adapter = adapter;
        _adapter.registerDataSetObserver(_observer);
        fill();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (_touchListener != null) {
            _touchListener.onSliderTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    private void fill() {
        _strip.removeAllViews();
        for (int i = 0; i < _adapter.getCount(); i++) {
            _strip.addView(_adapter.getView(i, null, _strip),
                    new LinearLayout.LayoutParams(_itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
