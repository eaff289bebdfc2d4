// Stand-in for React Native's defaults (react-android can't run on the JVM; see README.md).
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

object DefaultNewArchitectureEntryPoint {
    /** No Fabric renderer runs here. */
    val fabricEnabled = false
}

/**
 * The fabricEnabled argument is ignored here.
 */
open class DefaultReactActivityDelegate(activity: ReactActivity, mainComponentName: String, fabricEnabled: Boolean) :
    ReactActivityDelegate(activity, mainComponentName)
