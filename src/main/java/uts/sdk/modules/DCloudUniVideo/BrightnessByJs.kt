/*
 * Exposes the Brightness brightness value to JavaScript under a ByJs name, reading and writing it
 * straight through.
 */
package uts.sdk.modules.DCloudUniVideo

open class BrightnessByJs : Brightness {
	constructor() : super()
	// 亮度
	open var brightnessByJs:Number
		get() {
			return this.brightness
		}
		set(value){
			this.brightness = value
		}
}
