// Stand-in for the Google Cast framework's media classes and the Cast device that plays the media
// (see README.md): the device fetches the media URL and plays it when it answers 2xx with the
// content type that the request declares.
package com.google.android.gms.cast.framework.media

import android.os.Handler
import android.os.Looper
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.checkMainThread
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.Status
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Only actions and their compact indices are kept here, while the real options also take a target
 * activity, small icon and more.
 */
class NotificationOptions private constructor() {
    var actions: List<String> = emptyList()
        private set
    var compatActionIndices = IntArray(0)
        private set

    class Builder {
        private val options = NotificationOptions()

        fun setActions(actions: List<String>, compatActionIndices: IntArray) = apply {
            options.actions = actions
            options.compatActionIndices = compatActionIndices
        }

        fun build() = options
    }
}

class CastMediaOptions private constructor() {
    var notificationOptions: NotificationOptions? = null
        private set
    var mediaSessionEnabled = false
        private set

    class Builder {
        private val options = CastMediaOptions()

        fun setNotificationOptions(notificationOptions: NotificationOptions) =
            apply { options.notificationOptions = notificationOptions }

        fun setMediaSessionEnabled(enabled: Boolean) = apply { options.mediaSessionEnabled = enabled }

        fun build() = options
    }
}

class RemoteMediaClient internal constructor() {
    interface MediaChannelResult : Result

    /** The result reaches the callback on the main thread once the device has fetched the media. */
    fun load(request: MediaLoadRequestData): PendingResult<MediaChannelResult> {
        checkMainThread()
        val mediaInfo = request.mediaInfo!!
        val pending = PendingResult<MediaChannelResult>()
        val mainThread = Handler(Looper.getMainLooper())
        device.newCall(Request.Builder().url(mediaInfo.contentId).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = finish(MEDIA_ERROR)

            override fun onResponse(call: Call, response: Response) = response.use {
                val contentType = it.header("Content-Type")?.substringBefore(';')?.trim()
                finish(if (it.isSuccessful && contentType.equals(mediaInfo.contentType, ignoreCase = true)) 0 else MEDIA_ERROR)
            }

            private fun finish(statusCode: Int) {
                mainThread.post { pending.setResult(object : MediaChannelResult { override val status = Status(statusCode) }) }
            }
        })
        return pending
    }

    companion object {
        /** The receiver's media error: what it fetched is not media it can play. */
        private const val MEDIA_ERROR = 2103
        private val device = OkHttpClient()
    }
}
