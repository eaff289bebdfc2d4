// Stand-in for React Native's bridge (react-android needs native libraries and a JS engine, so it
// can't run on the JVM; see README.md). The context keeps the modules and the events they emit.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactPackage
import com.facebook.react.modules.core.DeviceEventManagerModule

annotation class ReactMethod

interface NativeModule {
    fun getName(): String
}

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
    protected val currentActivity: Activity?
        get() = reactApplicationContext.currentActivity

    open fun onCatalystInstanceDestroy() {}
}

open class ReactContext(base: Context) : ContextWrapper(base) {
    protected val modules = LinkedHashMap<String, Lazy<NativeModule?>>()

    /** Each event emitted to JavaScript, name and payload, in order. */
    val emittedEvents = mutableListOf<Pair<String, Any?>>()

    var currentActivity: Activity? = null
        private set

    val moduleNames: Set<String>
        get() = modules.keys

    fun getNativeModule(moduleName: String): NativeModule? = modules[moduleName]?.value

    /**
     * Only RCTDeviceEventEmitter can be asked for here; any other interface throws
     * ClassCastException.
     */
    fun <T> getJSModule(jsInterface: Class<T>): T =
        jsInterface.cast(DeviceEventManagerModule.RCTDeviceEventEmitter { name, data -> emittedEvents += name to data })

    fun onHostResume(activity: Activity?) {
        currentActivity = activity
    }

    fun onHostDestroy() {
        currentActivity = null
    }
}

class ReactApplicationContext(context: Context) : ReactContext(context.applicationContext) {
    fun addPackage(reactPackage: ReactPackage) {
        if (reactPackage is BaseReactPackage) {
            for (name in reactPackage.getReactModuleInfoProvider().getReactModuleInfos().keys) {
                modules[name] = lazy { reactPackage.getModule(name, this) }
            }
        } else {
            // A later module with the same name silently replaces the earlier one; React Native
            // throws unless overriding is allowed.
            reactPackage.createNativeModules(this).forEach { modules[it.getName()] = lazyOf(it) }
        }
    }
}

/** Settled by the native side; JavaScript's await ends with it. */
interface Promise {
    fun resolve(value: Any?)

    fun reject(code: String, message: String?)
}

interface ReadableMap {
    fun hasKey(name: String): Boolean

    fun getMap(name: String): ReadableMap?

    fun getDouble(name: String): Double
}

interface WritableMap : ReadableMap {
    fun putString(key: String, value: String?)
}

/** A plain map, as a JavaScript object arrives. */
class JavaOnlyMap(entries: Map<String, Any?> = emptyMap()) : WritableMap {
    private val map = HashMap(entries)

    override fun hasKey(name: String) = map.containsKey(name)

    override fun getMap(name: String) = map[name] as ReadableMap?

    override fun getDouble(name: String) = (map[name] as Number).toDouble()

    override fun putString(key: String, value: String?) {
        map[key] = value
    }
}

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = JavaOnlyMap()
}
