// Stand-in for React Native's WritableMap: a map built natively for JS.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface WritableMap extends ReadableMap {
    void putString(String key, @Nullable String value);

    void putBoolean(String key, boolean value);

    void putArray(String key, @Nullable ReadableArray value);
}
