// Stand-in for the Google Cast framework and the Google Play service behind it (see README.md): the
// shared context runs with the options of the OptionsProvider that the manifest names, and picking
// the stand-in Cast device's route starts a session on it.
package com.google.android.gms.cast.framework

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import java.util.UUID

interface OptionsProvider {
    fun getCastOptions(context: Context): CastOptions

    fun getAdditionalSessionProviders(context: Context): List<SessionProvider>?
}

abstract class SessionProvider

class CastOptions private constructor() {
    var receiverApplicationId = ""
        private set
    var castMediaOptions: CastMediaOptions? = null
        private set
    var resumeSavedSession = false
        private set
    var launchOptions: LaunchOptions? = null
        private set
    var stopReceiverApplicationWhenEndingSession = true
        private set

    class Builder {
        private val options = CastOptions()

        fun setReceiverApplicationId(id: String) = apply { options.receiverApplicationId = id }

        fun setCastMediaOptions(mediaOptions: CastMediaOptions) = apply { options.castMediaOptions = mediaOptions }

        fun setResumeSavedSession(resume: Boolean) = apply { options.resumeSavedSession = resume }

        fun setLaunchOptions(launchOptions: LaunchOptions) = apply { options.launchOptions = launchOptions }

        fun setStopReceiverApplicationWhenEndingSession(stop: Boolean) =
            apply { options.stopReceiverApplicationWhenEndingSession = stop }

        fun build() = options
    }
}

class CastSession internal constructor(val sessionId: String) {
    var isConnected = false
        internal set
    val remoteMediaClient: RemoteMediaClient? = RemoteMediaClient()
}

interface SessionManagerListener<T> {
    fun onSessionStarting(session: T)
    fun onSessionStarted(session: T, sessionId: String)
    fun onSessionStartFailed(session: T, error: Int)
    fun onSessionEnding(session: T)
    fun onSessionEnded(session: T, error: Int)
    fun onSessionResuming(session: T, sessionId: String)
    fun onSessionResumed(session: T, wasSuspended: Boolean)
    fun onSessionResumeFailed(session: T, error: Int)
    fun onSessionSuspended(session: T, reason: Int)
}

class SessionManager internal constructor() {
    private val listeners = mutableListOf<SessionManagerListener<CastSession>>()

    var currentCastSession: CastSession? = null
        get() = field.also { checkMainThread() }
        private set

    /**
     * The sessionClass argument is ignored in this stub, whereas the Cast framework only gives a
     * listener the events of sessions of that class.
     */
    fun addSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        checkMainThread()
        listeners += listener
    }

    fun removeSessionManagerListener(listener: SessionManagerListener<CastSession>, sessionClass: Class<CastSession>) {
        checkMainThread()
        listeners -= listener
    }

    internal fun startSession() {
        val session = CastSession(UUID.randomUUID().toString())
        currentCastSession = session
        listeners.toList().forEach { it.onSessionStarting(session) }
        session.isConnected = true
        listeners.toList().forEach { it.onSessionStarted(session, session.sessionId) }
    }

    /**
     * stopCasting is ignored and onSessionEnded always gets 0 in this stub, whereas in the Cast
     * framework false ends the session but leaves the receiver application running.
     */
    fun endCurrentSession(stopCasting: Boolean) {
        val session = currentCastSession ?: return
        listeners.toList().forEach { it.onSessionEnding(session) }
        currentCastSession = null
        listeners.toList().forEach { it.onSessionEnded(session, 0) }
    }
}

class CastContext private constructor(private val context: Context) {
    val castOptions: CastOptions
    val mergedSelector: MediaRouteSelector
    val sessionManager = SessionManager()

    /** NO_DEVICES_AVAILABLE (1), NOT_CONNECTED (2), CONNECTING (3) or CONNECTED (4). */
    val castState: Int
        get() {
            val session = sessionManager.currentCastSession
            return when {
                session != null -> if (session.isConnected) 4 else 3
                MediaRouter.getInstance(context).routes.any { it.matchesSelector(mergedSelector) } -> 2
                else -> 1
            }
        }

    /**
     * Unlike the Cast framework, this stub never calls getAdditionalSessionProviders, so the
     * selector holds only the Cast category, and it never resumes a saved session whatever
     * castOptions asks.
     */
    init {
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        val providerName = metaData?.getString(OPTIONS_PROVIDER_CLASS_NAME)
            ?: throw IllegalStateException("The manifest names no $OPTIONS_PROVIDER_CLASS_NAME")
        val provider = Class.forName(providerName).getDeclaredConstructor().newInstance() as OptionsProvider
        castOptions = provider.getCastOptions(context)
        mergedSelector = MediaRouteSelector(listOf(CastMediaControlIntent.categoryForCast(castOptions.receiverApplicationId)))
        MediaRouter.getInstance(context).addCallback(mergedSelector, object : MediaRouter.Callback() {
            override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo) {
                // The device answers after the pick, as a connection over the network does.
                if (route.matchesSelector(mergedSelector)) Handler(Looper.getMainLooper()).post(sessionManager::startSession)
            }
        }, 0)
    }

    companion object {
        private const val OPTIONS_PROVIDER_CLASS_NAME = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"
        private var instance: CastContext? = null

        /** One per application, that is one per process on a phone. */
        @JvmStatic
        fun getSharedInstance(context: Context): CastContext {
            checkMainThread()
            val application = context.applicationContext
            return instance?.takeIf { it.context === application } ?: CastContext(application).also { instance = it }
        }
    }
}

/** The framework, like the service behind it, is used from the main thread only. */
internal fun checkMainThread() = check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called from the main thread" }

object CastButtonFactory {
    @JvmStatic
    fun setUpMediaRouteButton(context: Context, mediaRouteButton: MediaRouteButton) {
        mediaRouteButton.setRouteSelector(CastContext.getSharedInstance(context).mergedSelector)
    }
}
