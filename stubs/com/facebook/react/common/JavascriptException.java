// Stand-in for React Native's JavascriptException: an error raised in JS, carrying its formatted JS stack.
package com.facebook.react.common;

public class JavascriptException extends RuntimeException {
    public JavascriptException(String jsStackTrace) {
        super(jsStackTrace);
    }
}
