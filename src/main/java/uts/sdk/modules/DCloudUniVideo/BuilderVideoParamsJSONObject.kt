/*
 * Holds the video builder's arguments as a UTSJSONObject for the JavaScript side; the nullable
 * display and playback flags stay null when the caller leaves them out.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uts.UTSJSONObject

open class BuilderVideoParamsJSONObject : UTSJSONObject {
	constructor() : super()
	/**
	 * options and eventSeed are lateinit, so reading either before it is assigned throws
	 * UninitializedPropertyAccessException.
	 */
	open lateinit var options: BuilderVideoOptions
	open var event: VideoEvent? = null
	open lateinit var eventSeed: Number
	// 视频显示机制
	open var objectFit: String? = null
	// 是否静音播放
	open var muted: Boolean? = null
	// 是否自动播放
	open var autoplay: Boolean? = null
	// 是否循环播放
	open var loop: Boolean? = null
	// 是否显示默认播放控件（播放/暂停按钮、播放进度、时间）
	open var controls: Boolean? = null
}
