/*
 * Wraps one React Native headless JS task in an RxJava Completable. Subscribing starts the named
 * task, with an empty map when no data is given. The Completable completes when that task's finish
 * event arrives. Unsubscribing, including after completion, removes the listener and finishes the
 * task if it is still running.
 */
package com.elmelin.anastasiadate.react

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.facebook.react.jstasks.HeadlessJsTaskContext
import com.facebook.react.jstasks.HeadlessJsTaskEventListener
import rx.Completable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.Subscriptions

fun ReactContext.executeHeadlessTask(name: String, data: WritableMap? = null,
                                     timeout: Long = 60L,
                                     allowedInForeground: Boolean = true): Completable {
    // subscribeOn puts listener registration and startTask on the main thread, whatever thread
    // subscribes.
    return Completable
        .create { completable ->

            val headlessJSTaskContext = HeadlessJsTaskContext.getInstance(this)
            // Null until startTask returns; the listener and the cleanup both key off it, so
            // finish events for other tasks are ignored.
            var task: Int? = null
            // Completes once the task started here reports that it has finished
            val listener = object : HeadlessJsTaskEventListener {
                override fun onHeadlessJsTaskStart(taskId: Int) {
                }

                override fun onHeadlessJsTaskFinish(taskId: Int) {
                    if (task == taskId) {
                        completable.onCompleted()
                    }
                }
            }
            val subscription = Subscriptions.create {
                headlessJSTaskContext.removeTaskEventListener(listener)
                task?.let {
                    if (headlessJSTaskContext.isTaskRunning(it)) {
                        try {
                            // finishTask may throw AssertionError; it is logged rather than
                            // rethrown so unsubscribing cannot crash.
                            headlessJSTaskContext.finishTask(it)
                        } catch (assert: AssertionError) {
                            Log.e("ReactHeadlessTaskRunner", "finishTask", assert)
                        }
                    }
                }
            }

            completable.onSubscribe(subscription)
            // If the subscriber cancelled during onSubscribe, no listener is added and no task is
            // started.
            if (!subscription.isUnsubscribed) {

                headlessJSTaskContext.addTaskEventListener(listener)
                val jsTaskConfig = HeadlessJsTaskConfig(name, data ?: Arguments.createMap(),
                    timeout, allowedInForeground)

                task = headlessJSTaskContext.startTask(jsTaskConfig)
            }
        }
        .subscribeOn(AndroidSchedulers.mainThread())
}
