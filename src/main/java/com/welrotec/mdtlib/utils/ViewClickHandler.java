package com.welrotec.mdtlib.utils;

import android.view.View;

import com.welrotec.mdtlib.views.interfaces.ViewController;

/**
 * <p>
 *     A click listener that runs {@link #handleClick()} only while its controller (if any) is
 *     active. Given a view, it binds itself to it, replacing the view's former listener.
 * </p>
 */
public abstract class ViewClickHandler<C extends ViewController> implements View.OnClickListener {
    private final C _controller;

    public ViewClickHandler(C controller) {
        _controller = controller;
    }

    public ViewClickHandler(C controller, View view) {
        this(controller);
        view.setOnClickListener(this);
    }

    public ViewClickHandler(C controller, View root, int viewId) {
        // The view with that id must exist under root.
        this(controller, root.findViewById(viewId));
    }

    public abstract void handleClick();

    @Override
    public void onClick(View view) {
        // Without a controller every click is handled. With one, clicks while it is inactive are
        // dropped.
        if (_controller == null || _controller.isActive()) {
            handleClick();
        }
    }
}
