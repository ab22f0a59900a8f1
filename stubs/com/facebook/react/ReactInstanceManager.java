// Stand-in for React Native's ReactInstanceManager: no JS runs; it makes the context, creates the packages' native modules and tells its listeners.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        _context = context;
        _packages = packages;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        _listeners.add(listener);
    }

    /**
     * Builds the context at once on the calling thread, loads no JS bundle and tells listeners on
     * that thread, unlike React Native, which creates it on a background thread.
     */
    public void createReactContextInBackground() {
        final ReactApplicationContext reactContext = new ReactApplicationContext(_context);
        final List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : _packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        reactContext.initializeWithModules(modules);
        reactContext.onHostResume(_activity);
        _reactContext = reactContext;
        for (ReactInstanceEventListener listener : _listeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }

    public @Nullable ReactContext getCurrentReactContext() {
        return _reactContext;
    }

    // A mounted root view makes its activity the contexts' current activity.
    void attachRootView(ReactRootView view, boolean attach) {
        if (!(view.getContext() instanceof Activity) || (!attach && _activity != view.getContext())) {
            return;
        }
        _activity = attach ? (Activity) view.getContext() : null;
        if (_reactContext != null) {
            _reactContext.onHostResume(_activity);
        }
    }

    private final Context _context;
    private final List<ReactPackage> _packages;
    private final List<ReactInstanceEventListener> _listeners = new CopyOnWriteArrayList<>();
    private volatile ReactContext _reactContext;
    private Activity _activity;
}
