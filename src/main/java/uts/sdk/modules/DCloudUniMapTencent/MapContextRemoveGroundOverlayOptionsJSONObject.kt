/*
 * Options for removing a ground overlay by id. id is lateinit and throws if read before it is set;
 * the callbacks start as null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextRemoveGroundOverlayOptionsJSONObject : UTSJSONObject() {
    var complete: UTSCallback? = null
    var fail: UTSCallback? = null
    lateinit var id: String
    var success: UTSCallback? = null
}
