// Stand-in for the Google Cast SDK's media classes (it needs Google Play services on the phone and
// a Cast device on the network; see README.md). They hold what they are given.
package com.google.android.gms.cast

import com.google.android.gms.common.images.WebImage

object CastMediaControlIntent {
    const val DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845"
    const val CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST"

    /** The route category of Cast devices that can run the given receiver application. */
    @JvmStatic
    fun categoryForCast(applicationId: String) = "$CATEGORY_CAST/$applicationId"
}

class LaunchOptions private constructor() {
    var relaunchIfRunning = false
        private set

    class Builder {
        private val options = LaunchOptions()

        fun setRelaunchIfRunning(relaunchIfRunning: Boolean) = apply { options.relaunchIfRunning = relaunchIfRunning }

        fun build() = options
    }
}

class MediaInfo private constructor(val contentId: String) {
    var streamType = 0
        private set
    var contentType: String? = null
        private set
    var metadata: MediaMetadata? = null
        private set

    class Builder(contentId: String) {
        private val info = MediaInfo(contentId)

        fun setStreamType(streamType: Int) = apply { info.streamType = streamType }

        fun setContentType(contentType: String) = apply { info.contentType = contentType }

        fun setMetadata(metadata: MediaMetadata) = apply { info.metadata = metadata }

        fun build() = info
    }

    companion object {
        const val STREAM_TYPE_BUFFERED = 1
    }
}

class MediaMetadata(val mediaType: Int) {
    private val strings = HashMap<String, String>()
    private val images = mutableListOf<WebImage>()

    /**
     * Any key is stored here; the Cast SDK throws when the key's type isn't a string.
     */
    fun putString(key: String, value: String) {
        strings[key] = value
    }

    fun addImage(image: WebImage) {
        images += image
    }

    companion object {
        const val MEDIA_TYPE_MOVIE = 1
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
        const val KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE"
    }
}

class MediaLoadRequestData private constructor() {
    var mediaInfo: MediaInfo? = null
        private set
    /**
     * Defaults to null in this stub; the Cast SDK's builder defaults autoplay to true.
     */
    var autoplay: Boolean? = null
        private set

    class Builder {
        private val request = MediaLoadRequestData()

        fun setMediaInfo(mediaInfo: MediaInfo) = apply { request.mediaInfo = mediaInfo }

        fun setAutoplay(autoplay: Boolean) = apply { request.autoplay = autoplay }

        fun build() = request
    }
}
