/*
 * Checks the launched app as a whole: MainApplication is the application, the splash screen holds
 * the activity, and the main component is "main". Exactly the three packages' modules are
 * registered under their JavaScript names, and back finishes the activity.
 */
package com.dalbevia

import com.tordetix.PipModule
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startRegistersTheAppsModules() {
        val activity = launch().get()
        assertTrue(activity.application is MainApplication)
        assertSame(activity, SplashScreenManager.registeredActivity)
        assertEquals("main", activity.reactActivityDelegate.mainComponentName)
        // setOf ignores order, so only the names and their count matter; a fourth module fails
        // this.
        assertEquals(setOf("Pip", "FullScreenModule", "ChromecastModule"), activity.reactContext.moduleNames)
        assertTrue(activity.module<Any>("Pip") is PipModule)
        assertTrue(activity.module<Any>("FullScreenModule") is FullScreenModule)
        assertTrue(activity.module<Any>("ChromecastModule") is ChromecastModule)
    }

    @Test
    fun backFinishesTheActivity() {
        val activity = launch().get()
        // The stub ReactActivity sends every back press to the default handler, which finishes the
        // activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
