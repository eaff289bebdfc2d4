/*
 * Checks PipModule on the launched app. Support follows the picture-in-picture system feature, and
 * entering works with a 16:9 ratio or with null options. Exiting starts MainActivity again instead
 * of moving the task back. Events go out only while listeners remain, and with no activity both
 * calls reject with PIP_ERROR.
 */
package com.dalbevia

import android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE
import com.facebook.react.bridge.JavaOnlyMap
import com.tordetix.PipModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PipModuleTest {
    @Test
    fun pictureInPictureEntersAndExits() {
        val activity = launch().get()
        val pip = activity.module<PipModule>("Pip")
        shadowOf(activity.packageManager).setSystemFeature(FEATURE_PICTURE_IN_PICTURE, false)
        assertEquals(false, promise(pip::isPipSupported).value)
        shadowOf(activity.packageManager).setSystemFeature(FEATURE_PICTURE_IN_PICTURE, true)
        assertEquals(true, promise(pip::isPipSupported).value)
        // Exiting while not in picture-in-picture resolves false, not an error.
        assertEquals(false, promise(pip::exitPictureInPicture).value)

        pip.addListener("onEnterPip")
        pip.addListener("onExitPip")
        val options = JavaOnlyMap(mapOf("aspectRatio" to JavaOnlyMap(mapOf("width" to 16.0, "height" to 9.0))))
        assertEquals(true, promise { pip.enterPictureInPicture(options, it) }.value)
        assertTrue(activity.isInPictureInPictureMode)
        // Removes one of the two listeners; one remains, so onExitPip is still emitted.
        pip.removeListeners(1.0)
        assertEquals(true, promise(pip::exitPictureInPicture).value)
        assertEquals(listOf("onEnterPip", "onExitPip"), activity.events)
        // The exit restarts MainActivity through an intent and leaves the task in front.
        val restore = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restore.component!!.className)
        assertFalse(shadowOf(activity).isTaskMovedToBack)

        // The count is now zero, so the enter below emits nothing and the events stay at two.
        pip.removeListeners(1.0)
        assertEquals(true, promise { pip.enterPictureInPicture(null, it) }.value)
        assertEquals(listOf("onEnterPip", "onExitPip"), activity.events)
    }

    @Test
    fun withoutAnActivityPipRejects() {
        val activity = launchAndLeave()
        val pip = activity.module<PipModule>("Pip")

        // One listener is added, so the failed enter emits onError once, while the failed exit
        // adds no event.
        pip.addListener("onError")
        assertEquals("PIP_ERROR", promise { pip.enterPictureInPicture(null, it) }.code)
        assertEquals("PIP_ERROR", promise(pip::exitPictureInPicture).code)
        assertEquals(listOf("onError"), activity.events)
    }
}
