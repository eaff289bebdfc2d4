// Stand-in for androidx.mediarouter's router (see README.md): it holds the phone's default route
// and one stand-in Cast device, and tells its callbacks which route is picked.
package androidx.mediarouter.media

import android.content.Context
import android.os.Looper
import com.google.android.gms.cast.CastMediaControlIntent

class MediaRouteSelector(val controlCategories: List<String>)

class MediaRouter private constructor(private val context: Context) {
    private val callbacks = mutableListOf<Callback>()

    val routes = listOf(
        RouteInfo("Phone", null, true, emptyList()),
        RouteInfo("Cast device", "Stand-in Cast device", false, listOf(CastMediaControlIntent.CATEGORY_CAST)),
    )

    /** A callback that is already added stays once. */
    fun addCallback(selector: MediaRouteSelector, callback: Callback, flags: Int) {
        // Selector and flags are ignored here, unlike androidx, where they decide which routes get
        // discovered.
        if (callback !in callbacks) callbacks += callback
    }

    fun removeCallback(callback: Callback) {
        callbacks -= callback
    }

    abstract class Callback {
        open fun onRouteSelected(router: MediaRouter, route: RouteInfo) {}
    }

    inner class RouteInfo internal constructor(
        val name: String,
        val description: String?,
        val isDefault: Boolean,
        private val categories: List<String>,
    ) {
        /** A Cast device runs any receiver application, so it matches the categories made for one. */
        fun matchesSelector(selector: MediaRouteSelector) =
            selector.controlCategories.any { wanted -> categories.any { wanted.startsWith(it) } }

        fun select() {
            callbacks.toList().forEach { it.onRouteSelected(this@MediaRouter, this) }
        }
    }

    companion object {
        const val CALLBACK_FLAG_REQUEST_DISCOVERY = 4
        private var instance: MediaRouter? = null

        @JvmStatic
        fun getInstance(context: Context): MediaRouter {
            check(Looper.myLooper() == Looper.getMainLooper()) { "The media router is used from the main thread only" }
            val application = context.applicationContext
            return instance?.takeIf { it.context === application } ?: MediaRouter(application).also { instance = it }
        }
    }
}
