/*
 * Options for translating one marker to a destination, with an optional duration, rotation flags
 * and callbacks that all default to null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MapContextTranslateMarkerOptionsJSONObject : UTSJSONObject() {
    var autoRotate: Boolean? = null
    var complete: UTSCallback? = null
    /**
     * destination and markerId are lateinit; reading either before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var destination: LocationObject
    var duration: Number? = null
    var fail: UTSCallback? = null
    lateinit var markerId: Number
    var moveWithRotate: Boolean? = null
    var rotate: Number? = null
    var success: UTSCallback? = null
}
