// Stand-in for React Native's WritableArray: an array built natively for JS.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
}
