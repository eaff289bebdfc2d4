/*
 * Gives React Native one native module, a ChromecastModule built on the given context, and no view
 * managers.
 */
package com.dalbevia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ChromecastPackage : ReactPackage {
    /**
     * Registers ChromecastModule so JavaScript can reach it by the name "ChromecastModule".
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(ChromecastModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        // With no view managers, this package adds nothing to the UI, and JavaScript reaches it
        // only through the module.
        return emptyList()
    }
}
