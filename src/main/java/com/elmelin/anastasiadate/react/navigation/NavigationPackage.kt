/*
 * Registers the four navigation native modules with React Native: profile viewing, people
 * searching, balance refilling and photo viewing. Each call to createNativeModules builds new
 * module instances bound to the given context.
 */
package com.elmelin.anastasiadate.react.navigation

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class NavigationPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf<NativeModule>(
            ProfileNavigationReactModule(reactContext),
            OnlineLadiesNavigationReactModule(reactContext),
            BalanceRefillingReactModule(reactContext),
            PhotoViewNavigationReactModule(reactContext)
        )
    }

    /**
     * Returns an empty list, so this package contributes no native UI components.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return ArrayList()
    }
}
