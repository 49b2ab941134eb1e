/*
 * Ground overlay options: src, bounds and id must be set before use; opacity, visible, zIndex and
 * the callbacks default to null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextAddGroundOverlayOptionsJSONObject : UTSJSONObject() {
    lateinit var src: String

    lateinit var bounds: Bounds

    var opacity: Number? = null

    lateinit var id: String

    var visible: Boolean? = null

    var zIndex: Number? = null

    var success: UTSCallback? = null

    var fail: UTSCallback? = null

    var complete: UTSCallback? = null
}
