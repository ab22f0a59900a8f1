/*
 * Exposes the ReactNativeHost that runs the app's React Native runtime.
 */
package com.elmelin.anastasiadate.react

import com.facebook.react.ReactNativeHost

interface ReactContextProvider {
    fun reactNativeHost(): ReactNativeHost
}
