/*
 * Coordinate pair whose two values are lateinit and throw if read before they are set.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSJSONObject

open class LocationObjectJSONObject : UTSJSONObject() {
    lateinit var longitude: Number

    lateinit var latitude: Number
}
