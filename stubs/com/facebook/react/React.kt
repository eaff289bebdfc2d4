// Stand-in for React Native's host classes (react-android needs native libraries and a JS engine,
// so it can't run on the JVM; see README.md). The delegate plays the React instance's part.
package com.facebook.react

import android.app.Application
import android.os.Bundle
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.uimanager.ViewManager

open class ReactActivityDelegate(private val activity: ReactActivity, open val mainComponentName: String?) {
    private var reactContext: ReactApplicationContext? = null

    open val currentReactContext: ReactContext?
        get() = reactContext

    /** Starts the component: one context for the app, holding the modules of the host's packages. */
    open fun onCreate(savedInstanceState: Bundle?) {
        val application = activity.application
        val host = (application as ReactApplication).reactNativeHost
        // This makes a new context and modules on every onCreate, unlike React Native, whose host
        // keeps its instance across activities.
        reactContext = ReactApplicationContext(application).apply { host.getPackages().forEach(::addPackage) }
    }

    open fun onResume() {
        reactContext?.onHostResume(activity)
    }

    open fun onDestroy() {
        reactContext?.onHostDestroy()
    }
}

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
}

abstract class ReactNativeHost(application: Application) {
    abstract fun getPackages(): List<ReactPackage>
}

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

    fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}

/** A package whose modules are made by name, when first asked for. */
abstract class BaseReactPackage : ReactPackage {
    abstract fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule?

    abstract fun getReactModuleInfoProvider(): ReactModuleInfoProvider
}
