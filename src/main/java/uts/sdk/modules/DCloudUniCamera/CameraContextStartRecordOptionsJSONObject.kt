/*
 * Carries options for starting a recording: an optional timeout with its own timeout callback, a
 * selfie mirror flag and result callbacks. All of these may stay null.
 */
package uts.sdk.modules.DCloudUniCamera

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CameraContextStartRecordOptionsJSONObject : UTSJSONObject {
    open var timeoutCallback: UTSCallback? = null;
    open var timeout: Number? = null;
    open var selfieMirror: Boolean? = null;
    open var success: UTSCallback? = null;
    open var fail: UTSCallback? = null;
    open var complete: UTSCallback? = null;
    constructor() : super()
}
