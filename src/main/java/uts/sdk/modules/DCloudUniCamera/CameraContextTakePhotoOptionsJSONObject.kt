/*
 * Carries photo options: an optional quality string, an optional selfie mirror flag and nullable
 * success, fail and complete callbacks.
 */
package uts.sdk.modules.DCloudUniCamera

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CameraContextTakePhotoOptionsJSONObject : UTSJSONObject {
    open var quality: String? = null;
    open var selfieMirror: Boolean? = null;
    open var success: UTSCallback? = null;
    open var fail: UTSCallback? = null;
    open var complete: UTSCallback? = null;
    constructor() : super()
}
