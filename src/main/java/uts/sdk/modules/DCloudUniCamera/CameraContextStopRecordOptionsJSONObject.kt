/*
 * Carries options for stopping a recording: an optional compressed flag and nullable success, fail
 * and complete callbacks.
 */
package uts.sdk.modules.DCloudUniCamera

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CameraContextStopRecordOptionsJSONObject : UTSJSONObject {
    open var compressed: Boolean? = null;
    open var success: UTSCallback? = null;
    open var fail: UTSCallback? = null;
    open var complete: UTSCallback? = null;
    constructor() : super()
}
