/*
 * Exposes a React Native native module that takes a JavaScript error message and its stack frames,
 * builds a Java exception carrying those frames, and either throws it or reports it to Crashlytics
 * depending on the fatal flag. The package registers this one module and no view managers.
 */
package com.elmelin.anastasiadate.react.tracking

import com.crashlytics.android.Crashlytics
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableType
import com.facebook.react.common.JavascriptException
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.util.JSStackTrace

class ExceptionsLoggerPackage: ReactPackage {

    private class Module(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
        /**
         * JavaScript looks this module up under this name.
         */
        override fun getName() = "ExceptionsLogger"

        @ReactMethod
        fun logException(message: String?, frameArray: ReadableArray, fatal: Boolean) {
            val trace = (0 until frameArray.size()).filter { frameArray.getType(it) == ReadableType.Map }.map { frameArray.getMap(it) }.map {
                StackTraceElement(
                    "",
                    (if (it.hasKey("methodName")) it.getString("methodName") ?: "Unknown Function" else "Unknown Function") + "@" + (if (it.hasKey("lineNumber")) it.getInt("lineNumber") else 0),
                    it.getString("file"),
                    if (it.hasKey("column")) it.getInt("column") else -1
                )
            }.toTypedArray()

            // A null message is formatted as "[NULL]".
            val throwable: RuntimeException = JavascriptException(JSStackTrace.format(message ?: "[NULL]", frameArray))
            // The JavaScript frames replace the Java stack captured at construction.
            throwable.stackTrace = trace

            if (fatal) {
                // Fatal errors leave this call as an exception instead of being reported to
                // Crashlytics.
                throw throwable
            } else {
                Crashlytics.logException(throwable)
            }
        }
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(Module(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
