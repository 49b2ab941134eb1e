/*
 * Gives the video tag its element calls. UniVideoElement forwards each playback call to the Video
 * that setNativeVideo stored, and VideoContextImpl forwards a VideoContext to an element. Calls
 * made before setNativeVideo do nothing, because each one goes through a null-safe call.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniElementRegister

/**
 * The video element: its calls reach the Video that its native view reports to it.
 */
open class UniVideoElement : UniElement() {
    private var video: Video? = null

    /**
     * A later call replaces the Video, so calls reach only the latest one.
     */
    open fun setNativeVideo(video: Video) {
        this.video = video
    }

    open fun play() { video?.play() }
    open fun pause() { video?.pause() }
    open fun seek(position: Number) { video?.seek(position) }
    open fun stop() { video?.stop() }
    open fun sendDanmu(danmu: Danmu) { video?.sendDanmu(danmu) }
    /**
     * The rate is set as a property on Video rather than through a method.
     */
    open fun playbackRate(rate: Number) { video?.playbackRate = rate }
    open fun requestFullScreen(options: RequestFullScreenOptions?) { video?.requestFullscreen(options) }
    open fun exitFullScreen() { video?.exitFullscreen() }
}

/**
 * Maps the video tag to UniVideoElementByJs for page.createElement.
 */
class UniVideoElementRegister : UniElementRegister("video", UniVideoElementByJs::class.java)

interface VideoContext {
    fun play()
    fun pause()
    fun seek(position: Number)
    fun stop()
    fun sendDanmu(danmu: Danmu)
    fun playbackRate(rate: Number)
    fun requestFullScreen(options: RequestFullScreenOptions?)
    fun exitFullScreen()
}

open class VideoContextImpl(private val element: UniVideoElement) : VideoContext {
    override fun play() = element.play()
    override fun pause() = element.pause()
    override fun seek(position: Number) = element.seek(position)
    override fun stop() = element.stop()
    override fun sendDanmu(danmu: Danmu) = element.sendDanmu(danmu)
    override fun playbackRate(rate: Number) = element.playbackRate(rate)
    override fun requestFullScreen(options: RequestFullScreenOptions?) = element.requestFullScreen(options)
    override fun exitFullScreen() = element.exitFullScreen()
}
