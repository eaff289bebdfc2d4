/*
 * Lets JavaScript hide and restore the status and navigation bars through a React Native module
 * named FullScreenModule. Every method first takes the current activity and does nothing when
 * there is none, except that the visibility query then answers true. The view work is moved onto
 * the UI thread with runOnUiThread. enableFullScreen and forceHideSystemUI set the same immersive
 * view flags, but only enableFullScreen also sets window flags; disableFullScreen clears the
 * hiding flags and keeps the layout ones.
 */
package com.dalbevia

import android.view.View
import android.view.WindowManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class FullScreenModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "FullScreenModule"
    }

    @ReactMethod
    fun enableFullScreen() {
        val activity = currentActivity ?: return
        activity.runOnUiThread {
            val window = activity.window
            val decorView = window.decorView

            // With immersive sticky, a swipe from the screen edge shows the bars briefly before
            // they hide again; the LAYOUT flags let content draw behind the bars.
            val flags = (View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)

            decorView.systemUiVisibility = flags
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    @ReactMethod
    fun disableFullScreen() {
        val activity = currentActivity ?: return
        activity.runOnUiThread {
            val window = activity.window
            val decorView = window.decorView

            // Keeping the three layout flags leaves content laid out behind the bars, so the
            // returning bars cover the content instead of resizing it.
            val flags = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

            decorView.systemUiVisibility = flags
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    @ReactMethod
    fun isSystemUIVisible(promise: Promise) {
        val activity = currentActivity
        if (activity == null) {
            promise.resolve(true)
            return
        }

        activity.runOnUiThread {
            val decorView = activity.window.decorView
            // Only the FULLSCREEN bit is checked. After enableFullScreen it is set and this
            // resolves false; after disableFullScreen it is clear and this resolves true.
            val isVisible = (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
            promise.resolve(isVisible)
        }
    }

    @ReactMethod
    fun forceHideSystemUI() {
        val activity = currentActivity ?: return
        activity.runOnUiThread {
            val decorView = activity.window.decorView
            // Same view flags as enableFullScreen, but window flags such as keep-screen-on are
            // left as they are.
            val flags = (View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE)
            decorView.systemUiVisibility = flags
        }
    }
}
