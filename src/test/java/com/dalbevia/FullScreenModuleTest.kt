/*
 * Checks that FullScreenModule sets the window's system-UI and window flags. Full screen hides the
 * bars and keeps the screen on, and disabling it leaves only the layout flags. Forced hiding
 * matches full screen. With the activity destroyed, no call changes anything and the UI counts as
 * visible.
 */
package com.dalbevia

import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The system-UI visibility flags are deprecated, and the test compares against them directly.
 */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class FullScreenModuleTest {
    private val layoutFlags =
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    /**
     * hidingFlags is layoutFlags plus four hiding flags, so disabling must clear exactly those
     * four and keep the layout three.
     */
    private val hidingFlags = layoutFlags or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LOW_PROFILE

    @Test
    fun fullScreenHidesAndShowsTheBars() {
        val activity = launch().get()
        val fullScreen = activity.module<FullScreenModule>("FullScreenModule")
        val window = activity.window

        fullScreen.enableFullScreen()
        assertEquals(hidingFlags, window.decorView.systemUiVisibility)
        // Masking checks just these two flags and ignores any other window flags the activity has.
        assertEquals(FLAG_FULLSCREEN or FLAG_KEEP_SCREEN_ON, window.attributes.flags and (FLAG_FULLSCREEN or FLAG_KEEP_SCREEN_ON))
        assertEquals(false, promise(fullScreen::isSystemUIVisible).value)

        fullScreen.disableFullScreen()
        assertEquals(layoutFlags, window.decorView.systemUiVisibility)
        // Only FLAG_FULLSCREEN is asserted cleared; keep-screen-on isn't checked here.
        assertEquals(0, window.attributes.flags and FLAG_FULLSCREEN)
        assertEquals(true, promise(fullScreen::isSystemUIVisible).value)

        fullScreen.forceHideSystemUI()
        assertEquals(hidingFlags, window.decorView.systemUiVisibility)
        assertEquals(false, promise(fullScreen::isSystemUIVisible).value)
    }

    @Test
    fun withoutAnActivityNothingChanges() {
        // The activity is destroyed, so the context's current activity is null while the module
        // lives on.
        val activity = launchAndLeave()
        val fullScreen = activity.module<FullScreenModule>("FullScreenModule")

        fullScreen.enableFullScreen()
        fullScreen.forceHideSystemUI()
        assertEquals(0, activity.window.decorView.systemUiVisibility)
        assertEquals(true, promise(fullScreen::isSystemUIVisible).value)
    }
}
