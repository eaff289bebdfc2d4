// Stand-in for Expo's splash screen (expo-modules-core needs its native library; see README.md).
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
    /** The activity whose splash screen shows until the app is ready. */
    var registeredActivity: Activity? = null
        private set

    @JvmStatic
    fun registerOnActivity(activity: Activity) {
        registeredActivity = activity
    }
}
