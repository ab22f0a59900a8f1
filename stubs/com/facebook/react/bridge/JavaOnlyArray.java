// Stand-in for React Native's JavaOnlyArray: an ArrayList-backed WritableArray, as Arguments can't use native arrays on the JVM.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class JavaOnlyArray implements WritableArray {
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
