/*
 * Exposes a PeopleSearching module. Its searchPeople method opens the online ladies screen with
 * the application context and then resolves its promise with null, without waiting on the screen.
 */
package com.elmelin.anastasiadate.react.navigation

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.elmelin.anastasiadate.utils.NavigationUtils

class OnlineLadiesNavigationReactModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "PeopleSearching"
    }

    @ReactMethod
    fun searchPeople(promise: Promise) {
        NavigationUtils.goToOnlineLadies(reactApplicationContext)
        promise.resolve(null)
    }
}
