/*
 * Wraps a React Native root view as the app view of a React view controller. It refuses any
 * controller whose activity is not the app's React activity. It exposes the raw root view only to
 * the lifecycle in this package.
 */
package com.elmelin.anastasiadate.react.ui;

import android.view.View;

import com.facebook.react.ReactRootView;
import com.elmelin.anastasiadate.activities.AnastasiaDateReactActivity;
import com.elmelin.anastasiadate.react.ReactViewController;
import com.welrotec.mdtlib.views.interfaces.AppView;

public class ReactView implements AppView {
    @Override
    public View view() {
        return _view;
    }

    public ReactView(final ReactViewController controller) {
        if(!(controller.activity() instanceof AnastasiaDateReactActivity)) {
            throw new IllegalStateException("React view can be attached only to react activity");
        }
        _view = new ReactRootView(controller.activity());
    }

    ReactRootView reactView() {
        return _view;
    }

    private ReactRootView _view;
}
