/*
 * Registers one native module named Preferences and no view managers. Its two methods store and
 * read strings in a private preferences file named "react_preferences", which is opened lazily on
 * first use. Each method resolves its promise, which holds the read value for getItem and null for
 * setItem.
 */
package com.elmelin.anastasiadate.react.storage

import android.content.Context
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.ViewManager

/**
 * Exposes "Preferences": string values kept by key in the app's SharedPreferences, so they outlive
 * the React context.
 */
class PreferencesPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(Module(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()

    private class Module(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
        // The preferences file is opened on the first call, not when React builds the module.
        private val preferences by lazy {
            reactApplicationContext.getSharedPreferences("react_preferences", Context.MODE_PRIVATE)
        }

        override fun getName() = "Preferences"

        @ReactMethod
        fun setItem(key: String, value: String?, promise: Promise) {
            // apply writes to disk in the background, so the promise resolves before the write is
            // on disk. A null value removes the key.
            preferences.edit().putString(key, value).apply()
            promise.resolve(null)
        }

        /**
         * Resolves with null for a key never stored.
         */
        @ReactMethod
        fun getItem(key: String, promise: Promise) {
            promise.resolve(preferences.getString(key, null))
        }
    }
}
