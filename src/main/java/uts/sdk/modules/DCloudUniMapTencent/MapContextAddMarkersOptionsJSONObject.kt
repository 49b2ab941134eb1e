/*
 * Options for adding markers; the markers list is lateinit and must be assigned first.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextAddMarkersOptionsJSONObject : UTSJSONObject() {
    lateinit var markers: UTSArray<Marker>

    /**
     * Unlike the other optional fields, this one defaults to false and can never be null.
     */
    var clear: Boolean = false

    var success: UTSCallback? = null

    var fail: UTSCallback? = null

    var complete: UTSCallback? = null
}
