// Stand-in for React Native's JavaOnlyMap: a HashMap-backed WritableMap, as Arguments can't use native maps on the JVM.
package com.facebook.react.bridge;

import java.util.HashMap;

public class JavaOnlyMap implements WritableMap {
    /**
     * An odd count throws ArrayIndexOutOfBoundsException here, not React Native's
     * IllegalArgumentException.
     */
    public static JavaOnlyMap of(Object... keysAndValues) {
        final JavaOnlyMap map = new JavaOnlyMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map._map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public boolean hasKey(String name) {
        return _map.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) _map.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) _map.get(name)).intValue();
    }

    @Override
    public void putString(String key, String value) {
        _map.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        _map.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        _map.put(key, value);
    }

    @Override
    public String toString() {
        return _map.toString();
    }

    private final HashMap<String, Object> _map = new HashMap<>();
}
