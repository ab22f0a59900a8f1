/*
 * Exposes a native module named UserBalance to React code, with one method that fetches the client
 * balance from the billing service and settles a promise with the token count. The package
 * registers no view managers and only this module. The module looks up the billing service through
 * the domain of the current activity. The promise is resolved or rejected from the service's
 * callback rather than returned directly.
 */
package com.elmelin.anastasiadate.react.user

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.ViewManager
import com.elmelin.anastasiadate.data.ErrorList
import com.elmelin.anastasiadate.data.billing.AccountInfo
import com.elmelin.anastasiadate.dispatch.SharedDomains
import com.elmelin.anastasiadate.dispatch.account.BillingApiManager

class UserBalancePackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }

    override
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(Module(reactContext))
    }

    /**
     * Inner class, so each instance belongs to the package that created it in createNativeModules.
     */
    inner class Module(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
        override fun getName() = "UserBalance"

        @ReactMethod
        fun balanceOf(userId: String, promise: Promise) {
            val billing = SharedDomains.getDomain(reactApplicationContext.currentActivity)
                    .getService(BillingApiManager::class.java)
            billing.getClientBalance { responseCode: Int, userInfo: AccountInfo?, result: ErrorList? ->
                if (responseCode == 200 && userInfo != null && result == null) {
                    promise.resolve(userInfo.tokens())
                } else {
                    promise.reject(IllegalStateException("Failed to fetch balance"))
                }
            }
        }
    }
}
