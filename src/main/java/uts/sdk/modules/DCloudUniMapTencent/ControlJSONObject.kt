/*
 * Map control entry; position and iconPath must be assigned before they are read, while id and
 * clickable may stay null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSJSONObject

open class ControlJSONObject : UTSJSONObject() {
    lateinit var position: ControlPosition

    var id: Number? = null

    var clickable: Boolean? = null

    lateinit var iconPath: String
}
