/*
 * Plain data passed between JS and the video player: danmu in class and JSON form, fullscreen
 * options, and the params a player is built from. A built player reports each event to
 * VideoEventCallback, which forwards it to the VideoEvent held in those params.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uts.UTSJSONObject

open class Danmu(open var text: String?, open var color: String?, open var time: Number?)

open class DanmuJSONObject : UTSJSONObject() {
    open var text: String? = null
    open var color: String? = null
    open var time: Number? = null
}

open class RequestFullScreenOptions(open var direction: Number?)

open class BuilderVideoOptions(open var src: String)

open class BuilderVideoParams(
    open var options: BuilderVideoOptions,
    open var event: VideoEvent?,
    open var objectFit: String?,
    open var muted: Boolean?,
    open var autoplay: Boolean?,
    open var loop: Boolean?,
    open var controls: Boolean?,
    open var eventSeed: Number,
)

/**
 * What JS hands in to hear the player: each event's type and detail.
 */
interface VideoEvent {
    fun onEvent(type: String, detail: UTSJSONObject)
}

/**
 * The player's event callback: it hands each event to the JS listener of the params it was built with.
 */
open class VideoEventCallback(val params: BuilderVideoParams, val video: Video) {
    open fun onEvent(type: String, detail: UTSJSONObject) {
        // With no listener in the params, the event is dropped.
        params.event?.onEvent(type, detail)
    }
}
