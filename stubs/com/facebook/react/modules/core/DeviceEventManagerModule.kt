// Stand-in for React Native's event emitter (react-android can't run on the JVM; see README.md).
package com.facebook.react.modules.core

class DeviceEventManagerModule {
    fun interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}
