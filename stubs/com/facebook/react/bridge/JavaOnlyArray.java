// Stand-in for React Native's JavaOnlyArray: an ArrayList-backed WritableArray, as Arguments can't use native arrays on the JVM.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Collections;

public class JavaOnlyArray implements WritableArray {
    public static JavaOnlyArray of(Object... values) {
        final JavaOnlyArray array = new JavaOnlyArray();
        Collections.addAll(array._list, values);
        return array;
    }

    @Override
    public int size() {
        return _list.size();
    }

    @Override
    public ReadableType getType(int index) {
        final Object value = _list.get(index);
        return value == null ? ReadableType.Null : value instanceof Boolean ? ReadableType.Boolean
                : value instanceof Number ? ReadableType.Number : value instanceof String ? ReadableType.String
                : value instanceof ReadableMap ? ReadableType.Map : ReadableType.Array;
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) _list.get(index);
    }

    @Override
    public String toString() {
        return _list.toString();
    }

    private final ArrayList<Object> _list = new ArrayList<>();
}
