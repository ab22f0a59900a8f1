/*
 * Supplies the standard React Native core modules, with the status bar module swapped for a
 * subclass whose JS-callable setters do nothing.
 */
package com.elmelin.anastasiadate.react

import com.facebook.react.bridge.ModuleSpec
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.statusbar.StatusBarModule
import com.facebook.react.shell.MainReactPackage

class ReactPackage : MainReactPackage() {

    @Suppress("UNCHECKED_CAST")
    override fun getNativeModules(context: ReactApplicationContext): MutableList<ModuleSpec> {
        // Drops the module named StatusBarManager, then registers a spec under the StatusBarModule
        // class that builds the no-op subclass. Because the subclass keeps the inherited module
        // name, JS still finds a status bar module, but its calls change nothing.
        return (super.getNativeModules(context) as Collection<ModuleSpec>)
            .filter { it.name != "StatusBarManager" }
            .toMutableList().apply {
                add(ModuleSpec.nativeModuleSpec(StatusBarModule::class.java) {
                    StatusBarModuleMock(context)
                })
            }
    }

    // Status bar changes requested from JS are ignored
    private class StatusBarModuleMock(reactContext: ReactApplicationContext) : StatusBarModule(reactContext) {
        @ReactMethod
        override fun setStyle(statusBarStyle: String?) {
        }

        @ReactMethod
        override fun setColor(color: Int, animated: Boolean) {
        }

        @ReactMethod
        override fun setTranslucent(translucent: Boolean) {
        }

        @ReactMethod
        override fun setHidden(hidden: Boolean) {
        }
    }
}
