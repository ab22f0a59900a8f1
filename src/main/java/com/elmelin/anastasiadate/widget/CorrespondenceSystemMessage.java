/*
 * TextView that stays hidden until show sets its text, then hides itself SHOWN_MS later.
 */
package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A banner that shows a system message for a few seconds.
 */
public class CorrespondenceSystemMessage extends TextView {
    private static final long SHOWN_MS = 3000;
    private final Runnable _hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public CorrespondenceSystemMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void show(String message) {
        setText(message);
        setVisibility(VISIBLE);
        // Removing the pending hide first restarts the 3 s timer: a second message shown 2 s after
        // the first still stays a full 3 s.
        removeCallbacks(_hide);
        postDelayed(_hide, SHOWN_MS);
    }
}
