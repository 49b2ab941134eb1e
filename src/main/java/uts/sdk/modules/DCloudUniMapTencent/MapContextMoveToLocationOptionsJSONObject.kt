/*
 * Options for moving to a location. Every field, latitude and longitude included, is nullable and
 * starts as null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextMoveToLocationOptionsJSONObject : UTSJSONObject() {
    var complete: UTSCallback? = null
    var fail: UTSCallback? = null
    var latitude: Number? = null
    var longitude: Number? = null
    var success: UTSCallback? = null
}
