/*
 * Rebuilds its content on every configure call. It clears the old children, inflates one button
 * and writes the service's title at a text size given in pixels. A click goes through
 * ViewClickHandler to service.start, which calls the matching listener method.
 */
package com.elmelin.anastasiadate.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.welrotec.mdtlib.utils.LayoutUtils;
import com.welrotec.mdtlib.utils.ViewClickHandler;
import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * The button that starts a conversation in the given way.
 */
public class StartConversationsPanel extends LinearLayout {
    public StartConversationsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(ViewController controller, final StartConversationListener listener,
                          final ServiceInfo service, float textSizePx) {
        // Without this, repeated configure calls would stack up buttons.
        removeAllViews();
        final View button = LayoutUtils.inflateLayout(getContext(), R.layout.button_start_conversation);
        final TextView text = button.findViewById(R.id.text);
        text.setText(service.title());
        // COMPLEX_UNIT_PX reads the size as raw pixels, so the caller passes a value already
        // converted, not a size in sp or dp.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        new ViewClickHandler(controller, button) {
            @Override
            public void handleClick() {
                // service and listener are final parameters so this callback can read them after
                // configure returns.
                service.start(listener);
            }
        };
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
