/*
 * Exposes a native module to JavaScript under the name AppConfig and registers no view managers.
 * Its constants describe the app build, the device, the HTTP client, the feature flags, the
 * sharding settings and the host used for presents. The values are built each time getConstants is
 * called. The host is read at that moment from the configuration manager of the shared domain.
 */
package com.elmelin.anastasiadate.react.config

import android.os.Build
import android.util.Log
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.uimanager.ViewManager
import com.elmelin.anastasiadate.dispatch.SharedDomains
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager
import okhttp3.internal.Version

class ApplicationConfigurationPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return mutableListOf<ViewManager<*, *>>()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf(
            Module(reactContext)
        )
    }

    private class Module(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
        companion object {
            private const val TAG = "AppConfigPackage"
        }

        override fun getConstants(): MutableMap<String, Any?> {
            val constants = HashMap<String, Any?>()
            constants["productName"] = "AsianDate"

            constants["appVersion"] = "3.25.8"
            // Builds a string such as "Android/13; Google Pixel 7" from the OS release, the
            // manufacturer and the model.
            constants["currentDevice"] = String.format("Android/%s; %s %s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL)
            // This is OkHttp's own user-agent string, which carries its library version.
            constants["httpEngine"] = Version.userAgent()

            constants["developerModeEnabled"] = false

            constants["host"] = getSmartProxyHost(reactApplicationContext)

            // Passed to JavaScript as a nested object whose keys are hyphenated flag names.
            val features = HashMap<String, Any?>()
            features["presents-enabled"] = true

            constants["features"] = features

            val sharding = HashMap<String, Any?>()
            // The shards entry is sent explicitly as null, so JavaScript sees the key with no
            // value.
            sharding["shards"] = null

            constants["sharding"] = sharding

            return constants
        }

        override fun getName(): String = "AppConfig"

        /**
         * Takes the saved server type from the configuration manager and returns its smart proxy
         * host. A null or empty host is only logged and is passed on unchanged.
         */
        private fun getSmartProxyHost(context: ReactContext): String {
            val presentsHost = SharedDomains.getDomain(context)
                .getService(ConfigurationManager::class.java).savedServerType().smartProxyHost()
            if (presentsHost == null || presentsHost.isEmpty()) {
                Log.e(TAG, "No presents host provided for selected server type")
            }
            return presentsHost
        }
    }
}
