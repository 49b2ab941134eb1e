/*
 * Typed options for a location request; every field defaults to null, so an option that was never
 * set can be told apart from false or an empty value.
 */
package uts.sdk.modules.DCloudUniLocation

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class GetLocationOptionsJSONObject : UTSJSONObject() {
    var type: String? = null

    var altitude: Boolean? = null

    var geocode: Boolean? = null

    var success: UTSCallback? = null

    var fail: UTSCallback? = null

    var complete: UTSCallback? = null

    var highAccuracyExpireTime: Number? = null

    var isHighAccuracy: Boolean? = null

    var provider: String? = null
}
