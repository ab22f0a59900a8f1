package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import com.elmelin.anastasiadate.widget.slider.MultiViewSlider;

/**
 * The horizontal strip of letters or attachments; it shows its adapter's views again whenever the
 * adapter's data change.
 */
public class HorizontalLettersSlider extends MultiViewSlider {
    public HorizontalLettersSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(final BaseAdapter adapter) {
        super.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Calling super.setAdapter avoids registering one more observer on every change.
                HorizontalLettersSlider.super.setAdapter(adapter);
            }
        });
    }
}
