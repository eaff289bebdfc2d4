package com.dalbevia

import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as Android does: the launcher intent, the manifest's application, then MainActivity. */
fun launch(): ActivityController<MainActivity> {
    val application = RuntimeEnvironment.getApplication()
    // The manifest's launcher intent, so MainActivity starts as from the home screen; null without
    // a launcher activity.
    val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)
    // setup() runs create, start, postCreate, resume and visible; resume is what gives the modules
    // their current activity.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/** Launches the app, then leaves it: its modules stay, with no activity. */
fun launchAndLeave(): MainActivity = launch().pause().stop().destroy().get()

/**
 * Set by onCreate; destroy clears only its activity, so the context and modules stay reachable.
 */
val MainActivity.reactContext: ReactContext
    get() = reactActivityDelegate.currentReactContext!!

/** Looks a module up by the name JavaScript uses. */
@Suppress("UNCHECKED_CAST")
fun <T> MainActivity.module(name: String) = reactContext.getNativeModule(name) as T

/**
 * Event names only, in emission order.
 */
val MainActivity.events: List<String>
    get() = reactContext.emittedEvents.map { it.first }

/** JavaScript's side of a promise. */
class JsPromise : Promise {
    var settled = false
    var value: Any? = null
    var code: String? = null

    override fun resolve(value: Any?) {
        settled = true
        this.value = value
    }

    override fun reject(code: String, message: String?) {
        settled = true
        this.code = code
    }

    /** Runs the main looper until the promise settles. */
    fun await(): JsPromise {
        // After ten seconds it returns unsettled, so the assertion fails instead of the test
        // hanging.
        val deadline = System.currentTimeMillis() + 10_000
        while (!settled && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return this
    }
}

/** Calls a module as React Native does, from its native modules thread, then runs what that posted to the main thread. */
fun js(call: () -> Unit) {
    // A separate thread, so main-thread checks such as MediaRouter.getInstance's still apply; join
    // makes the call finish before idling.
    thread { call() }.join()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Waits only for work posted during the call; use await when the promise settles later.
 */
fun promise(call: (Promise) -> Unit) = JsPromise().also { js { call(it) } }
