/*
 * Exposes a ProfileViewing module whose viewProfile opens a profile screen for an owner id given
 * as a decimal string. Without a current activity it logs and resolves at once. An id that does
 * not parse as a Long, such as "abc", has its stack trace printed and the navigation is skipped.
 */
package com.elmelin.anastasiadate.react.navigation

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.elmelin.anastasiadate.utils.NavigationUtils

class ProfileNavigationReactModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "ProfileViewing"
    }

    @ReactMethod
    fun viewProfile(ownerId: String, promise: Promise) {
        val activity = reactApplicationContext.currentActivity
        if (activity == null) {
            Log.e("ProfileNavReact", "Activity context required for nav action")
            promise.resolve(null)
            return
        }

        try {
            NavigationUtils.goToProfile(activity, ownerId.toLong())
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        } finally {
            // Resolving in finally settles the promise with null whether navigation ran or parsing
            // failed.
            promise.resolve(null)
        }

    }

}
