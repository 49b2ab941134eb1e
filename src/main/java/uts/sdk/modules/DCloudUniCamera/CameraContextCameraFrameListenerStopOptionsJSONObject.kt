/*
 * Holds the nullable success, fail and complete callbacks that the frame listener proxy wraps for
 * stop.
 */
package uts.sdk.modules.DCloudUniCamera

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CameraContextCameraFrameListenerStopOptionsJSONObject : UTSJSONObject {
    open var success: UTSCallback? = null;
    open var fail: UTSCallback? = null;
    open var complete: UTSCallback? = null;
    constructor() : super()
}
