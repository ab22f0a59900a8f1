package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elmelin.anastasiadate.widget.slider.MultiViewSlider;

/**
 * The horizontal strip of letters or attachments.
 */
public class HorizontalLettersSlider extends MultiViewSlider {
    public HorizontalLettersSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
