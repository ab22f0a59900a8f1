/*
 * Exposes a PhotoViewing module that takes a map from JavaScript, reads its path entry and opens
 * the photo viewer on the current activity with that path.
 */
package com.elmelin.anastasiadate.react.navigation

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.elmelin.anastasiadate.utils.NavigationUtils

class PhotoViewNavigationReactModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "PhotoViewing"
    }

    @ReactMethod
    fun viewPhoto(photo: ReadableMap, promise: Promise) {
        val activity = reactApplicationContext.currentActivity
        // A null path skips navigation and is only logged.
        val urlStr: String? = photo.getString(KEY_PHOTO_PATH)
        if (urlStr != null) {
            NavigationUtils.goToPhotoView(activity, urlStr)
        } else {
            Log.e("PhotoViewingModule", "Can't open photo. Url param is null")
        }
        // The promise is resolved with null in both branches, so JavaScript learns only that the
        // call returned, not whether the viewer opened.
        promise.resolve(null)
    }

    companion object {
        private const val KEY_PHOTO_PATH = "path"
    }
}
