/*
 * Carries a zoom value and nullable result callbacks. Because zoom is lateinit, reading it before
 * it is assigned throws.
 */
package uts.sdk.modules.DCloudUniCamera

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CameraContextSetZoomOptionsJSONObject : UTSJSONObject {
    lateinit open var zoom: Number;
    open var success: UTSCallback? = null;
    open var fail: UTSCallback? = null;
    open var complete: UTSCallback? = null;
    constructor() : super()
}
