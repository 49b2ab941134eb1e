/*
 * Script-side options for a center-location query: no inputs, just three callbacks that stay null
 * unless set.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextGetCenterLocationOptionsJSONObject (
    

) : UTSJSONObject() {
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
