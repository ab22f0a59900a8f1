// Stand-in for React Native's ReactRootView: no JS renders here; it records the component and properties it was asked to run.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Does not start building the context, unlike React Native, which calls
     * createReactContextInBackground when it has not begun.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      @Nullable Bundle initialProperties) {
        _reactInstanceManager = reactInstanceManager;
        _jsModuleName = moduleName;
        _appProperties = initialProperties;
        reactInstanceManager.attachRootView(this, true);
    }

    public void unmountReactApplication() {
        if (_reactInstanceManager != null) {
            _reactInstanceManager.attachRootView(this, false);
            _reactInstanceManager = null;
        }
    }

    /** Null once unmounted. */
    public @Nullable ReactInstanceManager getReactInstanceManager() {
        return _reactInstanceManager;
    }

    public String getJSModuleName() {
        return _jsModuleName;
    }

    public @Nullable Bundle getAppProperties() {
        return _appProperties;
    }

    private ReactInstanceManager _reactInstanceManager;
    private String _jsModuleName;
    private Bundle _appProperties;
}
