// Stand-in for React Native's JSStackTrace: formats a JS stack as "<message>, stack:" and one "method@line:column" line a frame.
package com.facebook.react.util;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

public class JSStackTrace {
    public static String format(String message, ReadableArray stack) {
        final StringBuilder builder = new StringBuilder(message).append(", stack:\n");
        for (int i = 0; i < stack.size(); i++) {
            if (stack.getType(i) != ReadableType.Map) {
                continue;
            }
            final ReadableMap frame = stack.getMap(i);
            // A frame without a line number gives 0 here, where React Native's JSStackTrace writes
            // -1 and puts a file id before it.
            builder.append(frame.getString("methodName")).append('@')
                    .append(frame.hasKey("lineNumber") ? frame.getInt("lineNumber") : 0);
            if (frame.hasKey("column")) {
                builder.append(':').append(frame.getInt("column"));
            }
            builder.append('\n');
        }
        return builder.toString();
    }
}
