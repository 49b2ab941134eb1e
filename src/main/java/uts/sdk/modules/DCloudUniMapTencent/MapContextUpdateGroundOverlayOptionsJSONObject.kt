/*
 * Options for updating a ground overlay. bounds, id and src are lateinit and must be assigned
 * before they are read; opacity, visibility, zIndex and the callbacks are optional and start as
 * null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextUpdateGroundOverlayOptionsJSONObject : UTSJSONObject() {
    lateinit var bounds: Bounds
    var complete: UTSCallback? = null
    var fail: UTSCallback? = null
    lateinit var id: String
    var opacity: Number? = null
    lateinit var src: String
    var success: UTSCallback? = null
    var visible: Boolean? = null
    var zIndex: Number? = null
}
