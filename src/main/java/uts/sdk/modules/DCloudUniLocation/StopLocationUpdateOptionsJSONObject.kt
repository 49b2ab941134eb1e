/*
 * Options for stopping location updates, holding three nullable callbacks that default to null.
 */
package uts.sdk.modules.DCloudUniLocation

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class StopLocationUpdateOptionsJSONObject : UTSJSONObject() {
    var success: UTSCallback? = null

    var fail: UTSCallback? = null

    var complete: UTSCallback? = null
}
