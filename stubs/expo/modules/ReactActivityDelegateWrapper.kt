// Stand-in for Expo's delegate wrapper (expo-modules-core needs its native library; see README.md).
// It forwards to the delegate it wraps.
package expo.modules

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

/**
 * Expo's wrapper also calls its modules' lifecycle listeners, while this one only forwards.
 */
class ReactActivityDelegateWrapper(
    activity: ReactActivity,
    isNewArchitectureEnabled: Boolean,
    private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, null) {
    override val mainComponentName get() = delegate.mainComponentName

    override val currentReactContext get() = delegate.currentReactContext

    override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)

    override fun onResume() = delegate.onResume()

    override fun onDestroy() = delegate.onDestroy()
}
