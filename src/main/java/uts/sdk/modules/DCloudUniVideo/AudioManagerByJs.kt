/*
 * Lets JavaScript register a UTSCallback as the AudioManager volume-change listener and remove it
 * again, wrapping the callback in a Kotlin function that takes the volume.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uts.UTSCallback

open class AudioManagerByJs : AudioManager {
	constructor() : super()
	
	open fun onVolumeChangeByJs(volumeChange:UTSCallback) {
		// 复用已缓存的回调，没有时创建并缓存
		this.onVolumeChange((volumeChange.fnJS ?: run {
			volumeChange.fnJS = fun(volume:Number) {
				volumeChange.invoke(volume)
			}
			volumeChange.fnJS
		}) as (volume:Number) -> Unit)
	}
	open fun offVolumeChangeByJs() {
		this.offVolumeChange()
	}
	
}
