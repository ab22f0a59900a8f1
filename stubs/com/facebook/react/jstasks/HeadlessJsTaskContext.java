// Stand-in for React Native's HeadlessJsTaskContext: no JS runs, so a started task is only recorded and ends by finishTask or its timeout.
package com.facebook.react.jstasks;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class HeadlessJsTaskContext {
    public static synchronized HeadlessJsTaskContext getInstance(ReactContext context) {
        HeadlessJsTaskContext taskContext = INSTANCES.get(context);
        if (taskContext == null) {
            taskContext = new HeadlessJsTaskContext();
            INSTANCES.put(context, taskContext);
        }
        return taskContext;
    }

    public void addTaskEventListener(HeadlessJsTaskEventListener listener) {
        _listeners.add(listener);
    }

    public void removeTaskEventListener(HeadlessJsTaskEventListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Only records the task and tells listeners: no JS task runs, and React Native's checks are
     * skipped, both that this runs on the UI thread and that a task not allowed in the foreground
     * is refused while the app is resumed.
     */
    public int startTask(HeadlessJsTaskConfig config) {
        final int taskId;
        synchronized (this) {
            taskId = ++_lastTaskId;
            _activeTasks.add(taskId);
            _startedTasks.add(config);
        }
        if (config.getTimeout() > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (isTaskRunning(taskId)) {
                    finishTask(taskId);
                }
            }, config.getTimeout());
        }
        for (HeadlessJsTaskEventListener listener : _listeners) {
            listener.onHeadlessJsTaskStart(taskId);
        }
        return taskId;
    }

    public synchronized boolean isTaskRunning(int taskId) {
        return _activeTasks.contains(taskId);
    }

    public void finishTask(int taskId) {
        synchronized (this) {
            if (!_activeTasks.remove(taskId)) {
                throw new AssertionError("Tried to finish non-existent task with id " + taskId);
            }
        }
        for (HeadlessJsTaskEventListener listener : _listeners) {
            listener.onHeadlessJsTaskFinish(taskId);
        }
    }

    /** The configs of every task started on this context, oldest first. */
    public synchronized List<HeadlessJsTaskConfig> getStartedTasks() {
        return new ArrayList<>(_startedTasks);
    }

    private static final Map<ReactContext, HeadlessJsTaskContext> INSTANCES = new WeakHashMap<>();

    private final Set<HeadlessJsTaskEventListener> _listeners = new CopyOnWriteArraySet<>();
    private final Set<Integer> _activeTasks = new HashSet<>();
    private final List<HeadlessJsTaskConfig> _startedTasks = new ArrayList<>();
    private int _lastTaskId;
}
