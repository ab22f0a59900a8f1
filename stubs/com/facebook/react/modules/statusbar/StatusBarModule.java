// Stand-in for React Native's StatusBarModule: JS can't run here, so no status bar change is ever requested; calls are ignored.
package com.facebook.react.modules.statusbar;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class StatusBarModule extends ReactContextBaseJavaModule {
    public static final String NAME = "StatusBarManager";

    public StatusBarModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Ignored here; React Native's module changes the status bar.
     */
    @ReactMethod
    public void setStyle(@Nullable String style) {
    }

    @ReactMethod
    public void setColor(int color, boolean animated) {
    }

    @ReactMethod
    public void setTranslucent(boolean translucent) {
    }

    @ReactMethod
    public void setHidden(boolean hidden) {
    }
}
