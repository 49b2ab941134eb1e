/*
 * Script-side options for fitting the map to a set of points; points must be assigned before it is
 * read, while the callbacks may stay null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextIncludePointsOptionsJSONObject (
    

) : UTSJSONObject() {
    open lateinit var points: UTSArray<LocationObject>
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
