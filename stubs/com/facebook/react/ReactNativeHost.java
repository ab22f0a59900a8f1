// Stand-in for React Native's ReactNativeHost: the JS engine can't run on the JVM; it builds one instance manager from the packages.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    protected ReactNativeHost(Application application) {
        _application = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (_reactInstanceManager == null) {
            _reactInstanceManager = new ReactInstanceManager(_application, getPackages());
        }
        return _reactInstanceManager;
    }

    public abstract boolean getUseDeveloperSupport();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    protected abstract List<ReactPackage> getPackages();

    private final Application _application;
    private ReactInstanceManager _reactInstanceManager;
}
