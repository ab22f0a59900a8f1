package com.elmelin.anastasiadate.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class WidgetUtils {
    private WidgetUtils() {
    }

    /**
     * A spinning bar, centred when put in a frame; callers find it again by the "progress_bar" tag.
     */
    public static ProgressBar progressBar(Context context) {
        final ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        bar.setTag("progress_bar");
        // Only a FrameLayout parent honours the centre gravity.
        bar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return bar;
    }
}
