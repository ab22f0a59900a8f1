// Stand-in for SoLoader: the native libraries of React Native can't load on the JVM, so there is nothing to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    /**
     * Empty; the real SoLoader prepares native library loading.
     */
    public static void init(Context context, boolean nativeExopackage) {
    }
}
