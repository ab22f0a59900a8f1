// Stand-in for React Native's HeadlessJsTaskConfig: a headless JS task's key, data and timeout (ms).
package com.facebook.react.jstasks;

import com.facebook.react.bridge.WritableMap;

public class HeadlessJsTaskConfig {
    /**
     * Ignores allowedInForeground, which React Native keeps.
     */
    public HeadlessJsTaskConfig(String taskKey, WritableMap data, long timeout, boolean allowedInForeground) {
        _taskKey = taskKey;
        _data = data;
        _timeout = timeout;
    }

    public String getTaskKey() {
        return _taskKey;
    }

    public WritableMap getData() {
        return _data;
    }

    public long getTimeout() {
        return _timeout;
    }

    private final String _taskKey;
    private final WritableMap _data;
    private final long _timeout;
}
