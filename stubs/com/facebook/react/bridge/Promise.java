// Stand-in for React Native's Promise: the JS promise a module method settles; the bridge or a test implements it.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface Promise {
    void resolve(@Nullable Object value);

    void reject(Throwable throwable);
}
