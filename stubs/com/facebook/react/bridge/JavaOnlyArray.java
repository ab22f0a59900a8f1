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
    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(_list);
    }

    @Override
    public String toString() {
        return _list.toString();
    }

    private final ArrayList<Object> _list = new ArrayList<>();
}
