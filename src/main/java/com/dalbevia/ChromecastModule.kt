/*
 * Bridges the Google Cast framework to React Native JavaScript. Each @ReactMethod posts its work
 * to the main thread, and results return either through a Promise or as string events on the
 * device event emitter. initializeCast obtains the shared CastContext and registers a session
 * listener that turns session lifecycle changes into CAST_SESSION_* events; showCastDialog does
 * the same lazily if needed. showCastDialog then starts active route discovery and shows an alert
 * holding a MediaRouteButton for choosing a device. loadMedia needs a session that has already
 * started and retries with less metadata on one receiver status code, while
 * onCatalystInstanceDestroy unregisters both callbacks.
 */
package com.dalbevia

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.images.WebImage

/**
 * Deprecation warnings are suppressed for the whole class, which covers onCatalystInstanceDestroy
 * and the currentActivity lookup. All state is touched only inside onMainThread blocks, so the
 * fields are never read and written from two threads at once.
 */
@Suppress("DEPRECATION")
class ChromecastModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * Stays null until initializeCast or showCastDialog obtains the shared instance. Every other
     * method reaches it through safe calls, so before initialisation they report "UNKNOWN", false,
     * or a NO_SESSION rejection instead of throwing.
     */
    private var castContext: CastContext? = null
    /**
     * Written only by the session listener, which sets it on start or resume and clears it on end.
     * loadMedia and isConnected ask the session manager directly instead of reading this field.
     */
    private var castSession: CastSession? = null
    /**
     * Holds the single listener currently registered with the session manager, so it can be
     * removed before being replaced and again on destroy.
     */
    private var sessionManagerListener: SessionManagerListener<CastSession>? = null

    // One callback for active discovery, so devices show up in the chooser; each dialog adds it again,
    // the router keeps it once, and it is removed when the module is destroyed.
    private val mediaRouterCallback = object : MediaRouter.Callback() {
        // Forwards the chosen route's display name to JS. This fires when a route is selected in
        // the chooser, which can happen before the cast session itself reports
        // CAST_SESSION_STARTED.
        override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            Log.d(TAG, "Route selected: ${route.name}")
            sendEvent("CAST_DEVICE_SELECTED", route.name)
        }
    }

    /**
     * JS looks the module up by this string, so renaming it breaks the JavaScript side.
     */
    override fun getName(): String = "ChromecastModule"

    @ReactMethod
    fun initializeCast() = onMainThread {
        try {
            Log.d(TAG, "Initializing Chromecast...")
            // If getSharedInstance throws, the assignment never happens and castContext keeps its
            // previous value; the catch below reports the failure as CAST_ERROR.
            castContext = CastContext.getSharedInstance(reactApplicationContext)
            Log.d(TAG, "CastContext obtained: ${castContext != null}")

            // This runs after castContext is set, because setupSessionListener reaches the session
            // manager through that field and would register nothing while it is null.
            setupSessionListener()

            // castState is an Int from the framework, so JS receives its decimal string. If
            // castContext is null, JS gets "UNKNOWN" instead.
            val currentState = castContext?.castState?.toString() ?: "UNKNOWN"
            Log.d(TAG, "Current cast state: $currentState")
            sendEvent("CAST_STATE_CHANGED", currentState)

            Log.d(TAG, "Chromecast initialized successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing Chromecast", e)
            sendEvent("CAST_ERROR", e.message ?: "Unknown error initializing Chromecast")
        }
    }

    @ReactMethod
    fun showCastDialog() = onMainThread {
        try {
            Log.d(TAG, "Showing cast dialog...")

            // A dialog request that arrives before initializeCast repeats the same initialisation
            // here, so JS may call the two in either order.
            if (castContext == null) {
                Log.e(TAG, "CastContext is null, trying to initialize")
                try {
                    castContext = CastContext.getSharedInstance(reactApplicationContext)
                    setupSessionListener()
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to initialize CastContext", e)
                    sendEvent("CAST_ERROR", "Failed to initialize CastContext: ${e.message}")
                    return@onMainThread
                }
            }

            // The dialog needs an Activity window; without a foreground activity, the method emits
            // an error and stops.
            val activity = currentActivity
            if (activity == null) {
                Log.e(TAG, "Current activity is null")
                sendEvent("CAST_ERROR", "Current activity is null")
                return@onMainThread
            }

            Log.d(TAG, "Running on UI thread...")
            // The enclosing block already runs on the main thread, so Activity.runOnUiThread
            // executes this lambda immediately instead of queueing it.
            activity.runOnUiThread {
                try {
                    Log.d(TAG, "Trying to show device selection dialog directly...")

                    // The selector is the cast framework's merged selector, so discovery and the
                    // button below look only for routes the configured receiver supports.
                    val mediaRouter = MediaRouter.getInstance(activity)
                    val selector = castContext?.mergedSelector
                    if (selector == null) {
                        Log.e(TAG, "MediaRouteSelector is null")
                        sendEvent("CAST_ERROR", "MediaRouteSelector is null")
                        return@runOnUiThread
                    }

                    // Adding the same callback again only updates its selector and flags.
                    mediaRouter.addCallback(selector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)

                    // The custom dialog is shown whether or not discovery has found routes yet;
                    // routes that appear later show up in the chooser opened from the button.
                    showCustomCastDialog(activity, selector)
                    
                    Log.d(TAG, "Using custom dialog approach")
                } catch (e: Exception) {
                    Log.e(TAG, "Error showing cast dialog", e)
                    sendEvent("CAST_ERROR", e.message ?: "Error showing cast dialog")

                    // Error path: the dialog is still attempted with whatever selector is
                    // available, and showCustomCastDialog reports separately if that selector is
                    // null.
                    showCustomCastDialog(activity, castContext?.mergedSelector)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Unknown error showing cast dialog", e)
            sendEvent("CAST_ERROR", e.message ?: "Unknown error showing cast dialog")
        }
    }

    /**
     * Builds an AlertDialog whose content is a MediaRouteButton plus a hint line. The route list
     * is only logged; device choice happens in the chooser that the button opens.
     */
    private fun showCustomCastDialog(activity: Activity, selector: MediaRouteSelector?) {
        try {
            Log.d(TAG, "Showing custom cast dialog...")

            if (selector == null) {
                Log.e(TAG, "Selector is null, cannot show dialog")
                sendEvent("CAST_ERROR", "Selector is null, cannot show dialog")
                return
            }

            val mediaRouter = MediaRouter.getInstance(activity)
            // Snapshot of the routes known at this moment, logged for diagnosis only; it may be
            // short while discovery is still running.
            val routes = mediaRouter.routes
            Log.d(TAG, "Available routes: ${routes.size}")
            for (route in routes) {
                Log.d(TAG, "Route: ${route.name}, Description: ${route.description}, isDefault: ${route.isDefault}")
            }

            val dialog = AlertDialog.Builder(activity)
                    .setTitle("Chromecast")
                    .setMessage("Tap the cast icon below to select a device")
                    .create()

            val mediaRouteButton = MediaRouteButton(activity)
            mediaRouteButton.setRouteSelector(selector)

            // Converts 100 dp to pixels for the button's width and height. For example, density
            // 2.0 gives 200 px and density 2.75 gives 275 px after truncation.
            val size = (100 * activity.resources.displayMetrics.density).toInt()

            // CastButtonFactory attaches the cast framework's selector and behaviour to the
            // button, on top of the setRouteSelector call above.
            CastButtonFactory.setUpMediaRouteButton(activity, mediaRouteButton)
            Log.d(TAG, "Button set up with CastButtonFactory")

            val container = LinearLayout(activity)
            container.orientation = LinearLayout.VERTICAL
            container.gravity = Gravity.CENTER
            // Padding values here and on the text view are raw pixels, not dp, so they look
            // smaller on dense screens.
            container.setPadding(32, 32, 32, 32)

            val layoutParams = LinearLayout.LayoutParams(size, size)
            layoutParams.gravity = Gravity.CENTER
            mediaRouteButton.layoutParams = layoutParams

            container.addView(mediaRouteButton)
            Log.d(TAG, "Added button to container")

            val textView = TextView(activity)
            textView.text = "If no devices appear, make sure your Chromecast is on the same network"
            textView.setPadding(0, 16, 0, 0)
            textView.gravity = Gravity.CENTER
            container.addView(textView)

            // The button container goes below the title and message, and the Close button below it;
            // both are set before show(), which lays the alert out.
            dialog.setView(container)
            Log.d(TAG, "Set content view on dialog")

            // The negative button only dismisses the alert; it does not stop discovery or end any
            // session.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close") { _, _ ->
                dialog.dismiss()
            }

            dialog.show()
            Log.d(TAG, "Dialog shown")

            // The listener is installed after show(), and it replaces the button's default click
            // handling with an explicit attempt to open the route chooser.
            mediaRouteButton.setOnClickListener { v ->
                Log.d(TAG, "MediaRouteButton clicked manually")
                // Open the chooser dialog via reflection, falling back to a normal click
                try {
                    // getDeclaredMethod searches only the runtime class itself, not its
                    // superclasses. If no showDialog is declared there, NoSuchMethodException
                    // sends control to the catch. setAccessible lets a non-public method be
                    // invoked.
                    val method = mediaRouteButton.javaClass.getDeclaredMethod("showDialog")
                    method.isAccessible = true
                    method.invoke(mediaRouteButton)
                    Log.d(TAG, "Called showDialog via reflection")
                } catch (e: Exception) {
                    Log.e(TAG, "Error showing dialog via reflection", e)

                    mediaRouteButton.performClick()
                    Log.d(TAG, "Performed regular click as fallback")
                }
            }

            // JS is told the dialog is up with an empty payload; no event reports when it is
            // closed.
            sendEvent("CAST_DIALOG_SHOWN", "")
            Log.d(TAG, "Custom cast dialog setup complete")
        } catch (e: Exception) {
            Log.e(TAG, "Error showing custom cast dialog", e)
            sendEvent("CAST_ERROR", "Error showing custom dialog: ${e.message}")
        }
    }

    @ReactMethod
    fun loadMedia(url: String, title: String, subtitle: String, imageUrl: String, promise: Promise) = onMainThread {
        try {
            Log.d(TAG, "Loading media: $url")
            // This is a local value that shadows the castSession field; the session manager's
            // current session is the source of truth here.
            val castSession = castContext?.sessionManager?.currentCastSession

            if (castSession == null) {
                promise.reject("NO_SESSION", "No active cast session")
                return@onMainThread
            }

            val remoteMediaClient = castSession.remoteMediaClient
            if (remoteMediaClient == null) {
                promise.reject("NO_MEDIA_CLIENT", "Remote media client is null")
                return@onMainThread
            }

            val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
            movieMetadata.putString(MediaMetadata.KEY_TITLE, title)
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle)

            // An empty imageUrl means no artwork, so no WebImage is built from an empty Uri.
            if (imageUrl.isNotEmpty()) {
                movieMetadata.addImage(WebImage(Uri.parse(imageUrl)))
            }

            // The MIME type is chosen from the URL ending and checked case-insensitively in this
            // order. "a/b.M3U8" gives application/x-mpegURL. "a/v.mp4?t=1" misses the endsWith
            // checks but matches contains, giving video/mp4. Any other URL also defaults to
            // video/mp4.
            val contentType = when {
                url.endsWith(".mp4", ignoreCase = true) -> "video/mp4"
                url.endsWith(".m3u8", ignoreCase = true) -> "application/x-mpegURL"
                url.endsWith(".mpd", ignoreCase = true) -> "application/dash+xml"
                url.endsWith(".webm", ignoreCase = true) -> "video/webm"
                url.contains(".mp4", ignoreCase = true) -> "video/mp4"
                else -> "video/mp4" 
            }

            Log.d(TAG, "Detected content type: $contentType for URL: $url")

            val mediaInfo = MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(movieMetadata)
                .build()

            val mediaLoadRequestData = MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .build()

            // load returns a PendingResult, and the callback fires once the receiver answers. The
            // MEDIA_LOADED event goes out only after the promise is resolved.
            remoteMediaClient.load(mediaLoadRequestData)
                .setResultCallback(object : ResultCallback<MediaChannelResult> {
                    override fun onResult(result: MediaChannelResult) {
                        if (result.status.isSuccess) {
                            promise.resolve(true)
                            sendEvent("MEDIA_LOADED", url)
                        } else if (result.status.statusCode == 2103) {
                            Log.d(TAG, "Error 2103 detected, trying fallback approach")
                            tryFallbackMediaLoad(url, title, subtitle, imageUrl, remoteMediaClient, promise)
                        } else {
                            promise.reject("LOAD_FAILED", "Failed to load media: ${result.status}")
                        }
                    }
                })
        } catch (e: Exception) {
            promise.reject("CAST_ERROR", e.message ?: "Unknown error loading media")
        }
    }

    /**
     * First retry: keeps only the title, drops subtitle and image, and forces video/mp4. Any
     * failure, whether a rejected status or a thrown exception, moves on to
     * tryFinalFallbackMediaLoad instead of rejecting.
     */
    private fun tryFallbackMediaLoad(url: String, title: String, subtitle: String, imageUrl: String, remoteMediaClient: RemoteMediaClient, promise: Promise) {
        try {
            val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
            movieMetadata.putString(MediaMetadata.KEY_TITLE, title)
            
            val mediaInfo = MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4") 
                .setMetadata(movieMetadata)
                .build()

            val mediaLoadRequestData = MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .build()

            Log.d(TAG, "Trying fallback with simplified media info")
            remoteMediaClient.load(mediaLoadRequestData)
                .setResultCallback(object : ResultCallback<MediaChannelResult> {
                    override fun onResult(result: MediaChannelResult) {
                        if (result.status.isSuccess) {
                            promise.resolve(true)
                            sendEvent("MEDIA_LOADED", url)
                            Log.d(TAG, "Fallback media load succeeded")
                        } else {
                            tryFinalFallbackMediaLoad(url, remoteMediaClient, promise)
                        }
                    }
                })
        } catch (e: Exception) {
            Log.e(TAG, "Error in fallback media load", e)
            tryFinalFallbackMediaLoad(url, remoteMediaClient, promise)
        }
    }

    /**
     * Last retry: sends the bare URL with video/mp4 and no metadata at all. This is the only
     * fallback step that rejects, using LOAD_FAILED for a bad status or CAST_ERROR for an
     * exception.
     */
    private fun tryFinalFallbackMediaLoad(url: String, remoteMediaClient: RemoteMediaClient, promise: Promise) {
        try {
            val mediaInfo = MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4") 
                .build()

            val mediaLoadRequestData = MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .build()

            Log.d(TAG, "Trying final fallback with no metadata")
            remoteMediaClient.load(mediaLoadRequestData)
                .setResultCallback(object : ResultCallback<MediaChannelResult> {
                    override fun onResult(result: MediaChannelResult) {
                        if (result.status.isSuccess) {
                            promise.resolve(true)
                            sendEvent("MEDIA_LOADED", url)
                            Log.d(TAG, "Final fallback media load succeeded")
                        } else {
                            promise.reject("LOAD_FAILED", "All fallback approaches failed: ${result.status}")
                        }
                    }
                })
        } catch (e: Exception) {
            Log.e(TAG, "Error in final fallback media load", e)
            promise.reject("CAST_ERROR", "All fallback approaches failed: ${e.message}")
        }
    }

    @ReactMethod
    fun disconnect(promise: Promise) = onMainThread {
        try {
            // Passing true asks the receiver to stop playback as well as ending the sender
            // session. If castContext is null, nothing happens and the promise still resolves
            // true.
            castContext?.sessionManager?.endCurrentSession(true)
            // This resolves as soon as the end request is made; the actual end arrives later
            // through onSessionEnded as CAST_SESSION_ENDED.
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("DISCONNECT_ERROR", e.message ?: "Unknown error disconnecting")
        }
    }

    @ReactMethod
    fun getCastState(promise: Promise) = onMainThread {
        try {
            // Same conversion as in initializeCast: the framework's Int as a decimal string, or
            // "UNKNOWN" before initialisation.
            val state = castContext?.castState?.toString() ?: "UNKNOWN"
            promise.resolve(state)
        } catch (e: Exception) {
            promise.reject("STATE_ERROR", e.message ?: "Unknown error getting cast state")
        }
    }

    @ReactMethod
    fun isConnected(promise: Promise) = onMainThread {
        try {
            // True only while the session manager reports a current cast session. A missing
            // castContext also yields false.
            val isConnected = castContext?.sessionManager?.currentCastSession != null
            promise.resolve(isConnected)
        } catch (e: Exception) {
            promise.reject("CONNECTION_ERROR", e.message ?: "Unknown error checking connection")
        }
    }

    /**
     * Each call replaces sessionManagerListener, removing the previous one first, so session events
     * are emitted once however often JS initialises.
     */
    private fun setupSessionListener() {
        // The old listener is removed before the field is overwritten. Otherwise it would stay
        // registered with no reference left to remove it later, and every event would be emitted
        // twice.
        sessionManagerListener?.let {
            castContext?.sessionManager?.removeSessionManagerListener(it, CastSession::class.java)
        }
        sessionManagerListener = object : SessionManagerListener<CastSession> {
            override fun onSessionStarting(session: CastSession) {
                sendEvent("CAST_SESSION_STARTING", "")
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                // Session start and resume keep the field in step with the framework; suspension
                // leaves it unchanged.
                castSession = session
                sendEvent("CAST_SESSION_STARTED", sessionId)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                // The error code from the framework reaches JS as a decimal string, as do the
                // codes passed to the ended, resume-failed and suspended events.
                sendEvent("CAST_SESSION_START_FAILED", error.toString())
            }

            override fun onSessionEnding(session: CastSession) {
                sendEvent("CAST_SESSION_ENDING", "")
            }

            override fun onSessionEnded(session: CastSession, error: Int) {
                castSession = null
                sendEvent("CAST_SESSION_ENDED", error.toString())
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                sendEvent("CAST_SESSION_RESUMING", sessionId)
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                castSession = session
                sendEvent("CAST_SESSION_RESUMED", wasSuspended.toString())
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                sendEvent("CAST_SESSION_RESUME_FAILED", error.toString())
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                sendEvent("CAST_SESSION_SUSPENDED", reason.toString())
            }
        }

        // The non-null assertion holds because the field was assigned just above. If castContext
        // is null, this line does nothing and no listener is registered.
        castContext?.sessionManager?.addSessionManagerListener(
            sessionManagerListener!!, CastSession::class.java)
    }

    /** The cast framework and MediaRouter are used on the main thread; React methods run on a background thread. */
    private fun onMainThread(block: () -> Unit) {
        // A new Handler is created per call; post only queues the block, so the calling
        // @ReactMethod returns before the work runs, and exceptions surface inside the block.
        Handler(Looper.getMainLooper()).post(block)
    }

    /**
     * Every event carries a single String payload, sometimes empty. JS must subscribe through the
     * device event emitter using these event names.
     */
    private fun sendEvent(eventName: String, params: String) {
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    /**
     * Unregisters the listeners before clearing references so the cast framework stops calling into
     * a destroyed React context.
     */
    override fun onCatalystInstanceDestroy() = onMainThread {
        // Removing mediaRouterCallback ends the active discovery that showCastDialog requested.
        MediaRouter.getInstance(reactApplicationContext).removeCallback(mediaRouterCallback)
        sessionManagerListener?.let {
            castContext?.sessionManager?.removeSessionManagerListener(
                it, CastSession::class.java)
        }
        sessionManagerListener = null
        castSession = null
        // The superclass hook runs inside the posted block, so it runs after cleanup rather than
        // when the destroy call returns.
        super.onCatalystInstanceDestroy()
    }

    companion object {
        /**
         * This is the log tag shared by every Log call in the class.
         */
        private const val TAG = "ChromecastModule"
    }
}
