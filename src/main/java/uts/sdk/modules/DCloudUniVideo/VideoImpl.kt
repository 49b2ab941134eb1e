package uts.sdk.modules.DCloudUniVideo

import android.content.Context
import android.widget.FrameLayout
import io.dcloud.uts.Map

private const val VIDEO_ISSUE = "Video: the video element, its player view and its context"

/**
 * The player view.
 */
open class VideoImpl(context: Context) : FrameLayout(context) {
    open fun setSrc(src: String): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun setObjectFit(objectFit: String): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun setAutoplay(autoplay: Boolean): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun setLoop(loop: Boolean): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun setMuted(muted: Boolean): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun setPlaybackRate(rate: Float): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun setHttpCache(httpCache: Boolean): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun setHeader(header: Map<String, String>): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun setDuration(duration: Float): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun setCodec(codec: String): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun setEventCallback(callback: Video1): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun play(): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun pause(): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun seek(position: Float): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun stop(): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun getVideoWidth(): Int = throw NotImplementedError(VIDEO_ISSUE)
    open fun getVideoHeight(): Int = throw NotImplementedError(VIDEO_ISSUE)
    open fun updateLayout(width: Int, height: Int): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun setVolume(volume: Float): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun destroy(): Unit = throw NotImplementedError(VIDEO_ISSUE)
}

/**
 * Hears the media volume.
 */
open class AudioManager {
    open fun onVolumeChange(callback: (volume: Number) -> Unit): Unit = throw NotImplementedError(VIDEO_ISSUE)
    open fun offVolumeChange(): Unit = throw NotImplementedError(VIDEO_ISSUE)
}

/**
 * The brightness of the activity's window.
 */
open class Brightness {
    open var brightness: Number
        get() = throw NotImplementedError(VIDEO_ISSUE)
        set(value) = throw NotImplementedError(VIDEO_ISSUE)
}
