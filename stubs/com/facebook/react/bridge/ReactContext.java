// Stand-in for React Native's ReactContext: no JS bridge; it holds the native modules and the current activity.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;

public class ReactContext extends ContextWrapper {
    public ReactContext(Context base) {
        super(base);
    }

    /** Called by the instance manager once the packages' modules exist. */
    public void initializeWithModules(Collection<NativeModule> modules) {
        _nativeModules = modules;
    }

    /**
     * Unlike React Native, no lifecycle event listeners are told; only the activity is kept.
     */
    public void onHostResume(@Nullable Activity activity) {
        _currentActivity = new WeakReference<>(activity);
    }

    public @Nullable Activity getCurrentActivity() {
        return _currentActivity.get();
    }

    public @Nullable <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : _nativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    /** The module JS knows under this name, as the bridge finds it. */
    public @Nullable NativeModule getNativeModule(String moduleName) {
        for (NativeModule module : _nativeModules) {
            if (module.getName().equals(moduleName)) {
                return module;
            }
        }
        return null;
    }

    private volatile Collection<NativeModule> _nativeModules = Collections.emptyList();
    private volatile WeakReference<Activity> _currentActivity = new WeakReference<>(null);
}
