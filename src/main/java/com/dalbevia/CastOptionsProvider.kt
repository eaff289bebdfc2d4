/*
 * Configures the Cast framework: sessions use the default media receiver, with a media
 * notification and media session enabled. Saved sessions resume, launching restarts a receiver
 * that is already running, and ending a session leaves the receiver app running. No extra session
 * providers are added.
 */
package com.dalbevia

import android.content.Context
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val actions = listOf(
            "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
            "com.google.android.gms.cast.framework.action.STOP_CASTING"
        )

        // The index array chooses, by position in the action list, which actions appear in the
        // notification's compact view; here both do.
        val notificationOptions = NotificationOptions.Builder()
            .setActions(actions, intArrayOf(0, 1))
            .build()

        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setMediaSessionEnabled(true)
            .build()

        val launchOptions = LaunchOptions.Builder()
            .setRelaunchIfRunning(true)
            .build()

        // Ending a session disconnects without stopping the receiver app, which goes with resuming
        // the saved session.
        return CastOptions.Builder()
            .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
            .setCastMediaOptions(mediaOptions)
            .setResumeSavedSession(true)
            .setLaunchOptions(launchOptions)
            .setStopReceiverApplicationWhenEndingSession(false)
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
