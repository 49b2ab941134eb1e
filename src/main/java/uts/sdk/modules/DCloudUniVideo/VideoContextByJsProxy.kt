/*
 * Wraps a VideoContext so JavaScript can reach it through the instance that createVideoContextByJs
 * registers. Each ByJs method forwards to __instance, converting JSON danmu and fullscreen options
 * on the way.
 */
package uts.sdk.modules.DCloudUniVideo

open class VideoContextByJsProxy {
	/**
	 * Assigned in the only constructor, so reads after construction do not hit lateinit's
	 * uninitialized error.
	 */
	open lateinit var __instance: VideoContext;
	constructor(ins: VideoContext) {
		this.__instance = ins;
	}
	
	open fun playByJs() {
		this.__instance.play();
	}
	
	open fun pauseByJs() {
		this.__instance.pause();
	}
	
	open fun seekByJs(position:Number) {
		this.__instance.seek(position);
	}
	
	open fun stopByJs() {
		this.__instance.stop();
	}
	
	open fun sendDanmuByJs(danmu:DanmuJSONObject) {
		this.__instance.sendDanmu(Danmu(danmu.text, danmu.color, danmu.time));
	}
	
	open fun playbackRateByJs(rate:Number) {
		this.__instance.playbackRate(rate);
	}
	
	open fun requestFullScreenByJs(options:RequestFullScreenOptionsJSONObject?) {
		this.__instance.requestFullScreen(if (options != null) {
			RequestFullScreenOptions(options.direction)
		} else {
			null
		});
	}
	
	open fun exitFullScreenByJs() {
		this.__instance.exitFullScreen();
	}
}
