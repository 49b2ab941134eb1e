/*
 * Circle data whose latitude, longitude and radius are lateinit, so reading one before it is set
 * throws; the styling fields may stay null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSJSONObject

open class CircleJSONObject : UTSJSONObject() {
    lateinit var latitude: Number

    lateinit var longitude: Number

    lateinit var radius: Number

    var color: String? = null

    var fillColor: String? = null

    var strokeWidth: Number? = null
}
