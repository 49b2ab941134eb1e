/*
 * Carries fullscreen options from JavaScript; the ByJs wrappers copy direction into a
 * RequestFullScreenOptions.
 */
package uts.sdk.modules.DCloudUniVideo

import io.dcloud.uts.UTSJSONObject

open class RequestFullScreenOptionsJSONObject : UTSJSONObject {
	constructor() : super()
	// 期望屏幕方向 0-正向 90-向逆时针方向 -90-向顺时针方向
	open var direction: Number? = null
}
