// Stand-in for React Native's ReadableMap: a map passed from JS.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface ReadableMap {
    boolean hasKey(String name);

    @Nullable String getString(String name);

    int getInt(String name);
}
