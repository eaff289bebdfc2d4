/*
 * Drives ChromecastModule the way JavaScript would, then checks the events it emitted and how its
 * promises settled. The helpers build on one another: connect runs initializeCast and then
 * pickDevice, which selects the only non-default route and idles the main looper; load calls
 * loadMedia with a MockWebServer URL and waits for the promise. The server's request count shows
 * how many fetches each load made.
 */
package com.dalbevia

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChromecastModuleTest {
    /**
     * JUnit makes a new instance for each test, so every test starts from its own launch and
     * module.
     */
    private val activity = launch().get()
    private val cast = activity.module<ChromecastModule>("ChromecastModule")
    private val server = MockWebServer().apply {
        // Paths starting with /missing get 404; every other path gets a small MP4 body.
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/missing")) MockResponse().setResponseCode(404)
                else MockResponse().setHeader("Content-Type", "video/mp4").setBody("media")
        }
    }

    @After
    fun stopServer() = server.shutdown()

    private fun pickDevice() {
        // single throws unless exactly one non-default route exists. Idling then runs whatever the
        // selection posted to the main thread.
        MediaRouter.getInstance(activity).routes.single { !it.isDefault }.select()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun connect() {
        js(cast::initializeCast)
        pickDevice()
    }

    /**
     * await spins the main looper for up to ten seconds, so a promise that never settles returns
     * with settled false instead of hanging.
     */
    private fun load(path: String) = promise { cast.loadMedia(server.url(path).toString(), "Title", "Sub", "", it) }.await()

    /**
     * Depth-first search that returns the first view of the given type, or null.
     */
    private fun View.find(type: Class<*>): View? =
        if (type.isInstance(this)) this
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

    @Test
    fun initializeCastEmitsTheState() {
        js(cast::initializeCast)
        // Exactly one event is emitted, and its payload is the string "2", not a number.
        assertEquals(listOf("CAST_STATE_CHANGED" to "2"), activity.reactContext.emittedEvents)
    }

    @Test
    fun castContextRunsWithTheProvidersOptions() {
        // Each assertion pins one option: the receiver id, two notification actions, relaunch if
        // running, and resume saved session.
        val options = CastContext.getSharedInstance(activity).castOptions
        assertEquals(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID, options.receiverApplicationId)
        assertEquals(2, options.castMediaOptions!!.notificationOptions!!.actions.size)
        assertTrue(options.launchOptions!!.relaunchIfRunning)
        assertTrue(options.resumeSavedSession)
    }

    @Test
    fun pickingTheDeviceInTheCastDialogStartsASession() {
        // The calls are repeated twice, but the expected list has only one device selection and
        // one session start.
        repeat(2) {
            js(cast::initializeCast)
            js(cast::showCastDialog)
        }
        // The Cast button opens the route list; item 0 is the first route that matches the
        // selector.
        ShadowDialog.getLatestDialog().window!!.decorView.find(MediaRouteButton::class.java)!!.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            listOf("CAST_STATE_CHANGED", "CAST_DIALOG_SHOWN", "CAST_STATE_CHANGED", "CAST_DIALOG_SHOWN",
                "CAST_DEVICE_SELECTED", "CAST_SESSION_STARTING", "CAST_SESSION_STARTED"),
            activity.events)
        assertEquals(true, promise(cast::isConnected).value)
        assertEquals("4", promise(cast::getCastState).value)
    }

    @Test
    fun loadMediaPlaysWhatTheDeviceFetches() {
        connect()
        assertEquals(true, load("/movie.mp4").value)
        assertEquals("MEDIA_LOADED", activity.events.last())
    }

    @Test
    fun loadMediaFallsBackAfterAMediaError() {
        connect()
        // requestCount is cumulative: the .m3u8 load makes two fetches, and the /missing load
        // makes 5 − 2 = 3 more before rejecting with LOAD_FAILED.
        assertEquals(true, load("/live.m3u8").value)
        assertEquals(2, server.requestCount)
        assertEquals("LOAD_FAILED", load("/missing.mp4").code)
        assertEquals(5, server.requestCount)
    }

    @Test
    fun loadMediaWithoutASessionRejects() {
        js(cast::initializeCast)
        // Initialized, but no device was picked, so there is no session to load into.
        assertEquals("NO_SESSION", promise { cast.loadMedia("http://localhost/a.mp4", "", "", "", it) }.code)
    }

    @Test
    fun disconnectEndsTheSession() {
        connect()
        assertEquals(true, promise(cast::disconnect).value)
        // takeLast(2) checks only that ending and then ended come last, in that order.
        assertEquals(listOf("CAST_SESSION_ENDING", "CAST_SESSION_ENDED"), activity.events.takeLast(2))
        assertEquals(false, promise(cast::isConnected).value)
    }

    @Test
    fun destroyedModuleGetsNoSessionEvents() {
        js(cast::initializeCast)
        js(cast::showCastDialog)
        // The module is destroyed before the pick: the session still starts, as isConnected shows,
        // but no event after the dialog reaches JavaScript.
        js(cast::onCatalystInstanceDestroy)
        pickDevice()
        assertEquals(true, promise(cast::isConnected).value)
        assertEquals(listOf("CAST_STATE_CHANGED", "CAST_DIALOG_SHOWN"), activity.events)
    }
}
