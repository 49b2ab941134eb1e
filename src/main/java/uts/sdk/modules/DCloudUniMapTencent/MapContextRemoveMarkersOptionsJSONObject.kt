/*
 * Options for removing the markers listed in markerIds. markerIds is lateinit, so reading it
 * before assignment throws; the callbacks default to null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextRemoveMarkersOptionsJSONObject : UTSJSONObject() {
    var complete: UTSCallback? = null
    var fail: UTSCallback? = null
    lateinit var markerIds: UTSArray<Number>
    var success: UTSCallback? = null
}
