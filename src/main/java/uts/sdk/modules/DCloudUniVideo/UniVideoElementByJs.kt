/*
 * Gives JavaScript ByJs entry points on UniVideoElement, each forwarding to the matching method;
 * danmu and fullscreen options arrive as JSON objects and are converted to Danmu and
 * RequestFullScreenOptions first.
 */
package uts.sdk.modules.DCloudUniVideo

open class UniVideoElementByJs : UniVideoElement {
	constructor() : super() {}
	
	open fun setNativeVideoByJs(video:Video) {
		this.setNativeVideo(video);
	}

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

	open fun playbackRateByJs(rate:Number) {
		this.playbackRate(rate);
	}

	open fun requestFullScreenByJs(options:RequestFullScreenOptionsJSONObject?) {
		// A null options object is passed on as null, not as options with no direction.
		this.requestFullScreen(if (options != null) {
			RequestFullScreenOptions(options.direction)
		} else {
			null
		});
	}

	open fun exitFullScreenByJs() {
		this.exitFullScreen();
	}
}
