/*
 * Options for moving one marker along a path. markerId and path are lateinit, so reading either
 * before it is set throws; the other fields start as null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextMoveAlongOptionsJSONObject : UTSJSONObject() {
    var complete: UTSCallback? = null
    var duration: Number? = null
    var fail: UTSCallback? = null
    lateinit var markerId: Number
    lateinit var path: UTSArray<LocationObject>
    var success: UTSCallback? = null
}
