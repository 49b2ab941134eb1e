/*
 * Script-side options for a scale query; its three callbacks default to null and may stay unset.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextGetScaleOptionsJSONObject (
    

) : UTSJSONObject() {
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
