/*
 * Video subclass driven from JavaScript: each ByJs method forwards to the matching Video method,
 * converting JSON danmu and fullscreen options first.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uniappxv.runtime.UniNativeViewElement

open class VideoByJs constructor(
    element: UniNativeViewElement,
    params: BuilderVideoParams
) : Video(
	element,
	BuilderVideoParams(
		params.options,
		params.event,
		params.objectFit,
		params.muted,
		params.autoplay,
		params.loop,
		params.controls,
		params.eventSeed
	)
) {
	open fun playByJs() {
		this.play();
	}
	
	open fun pauseByJs() {
		this.pause();
	}
	
	open fun seekByJs(position:Number) {
		this.seek(position);
	}
	
	open fun stopByJs() {
		this.stop();
	}
	
	open fun sendDanmuByJs(danmu:DanmuJSONObject) {
		this.sendDanmu(Danmu(danmu.text, danmu.color, danmu.time));
	}
	
	/**
	 * Uses playbackRateInternal, so the rate reaches the player but the playbackRate property is
	 * not updated.
	 */
	open fun playbackRateInternalByJs(rate:Number) {
		this.playbackRateInternal(rate);
	}
	
	open fun requestFullscreenByJs(options:RequestFullScreenOptionsJSONObject?) {
		this.requestFullscreen(if (options != null) {
			RequestFullScreenOptions(options.direction)
		} else {
			null
		});
	}
	
	open fun exitFullscreenByJs() {
		this.exitFullscreen();
	}
	
	open fun updateLayoutByJs(width:Number, height:Number) {
		this.updateLayout(width, height);
	}
	
	open fun displayTheFirstFrameByJs() {
		this.displayTheFirstFrame();
	}
	
	open fun changeVolumeByJs(volume: Number){
		this.changeVolume(volume)
	}
	
	open fun destroyByJs() {
		this.destroy();
	}
}
