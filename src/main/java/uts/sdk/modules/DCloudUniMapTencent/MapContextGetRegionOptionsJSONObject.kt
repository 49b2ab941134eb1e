/*
 * Script-side options for a region query, carrying only nullable success, fail and complete
 * callbacks.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextGetRegionOptionsJSONObject (
    

) : UTSJSONObject() {
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
