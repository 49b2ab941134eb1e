/*
 * Describes one map marker as a JSON object. iconPath, id, latitude and longitude are lateinit and
 * throw if read before assignment, while every other field is nullable and defaults to null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSJSONObject

open class MarkerJSONObject : UTSJSONObject() {
    /** 透明度 */
    var alpha: Number? = null
    var anchor: Anchor? = null
    var ariaLabel: String? = null
    var callout: MapMarkerCallout? = null
    /** 点聚合id */
    var clusterId: Number? = null
    /**
     * Has the same MapMarkerCallout type as callout, so both hold the same set of fields.
     */
    var customCallout: MapMarkerCallout? = null
    /** 标注图标高度 */
    var height: Number? = null
    /** 点标记的图标路径 */
    lateinit var iconPath: String
    /** 标记点 id */
    lateinit var id: Number
    /** 是否加入点聚合 */
    var joinCluster: Boolean? = null
    /** 标记点标签 */
    var label: MapMarkerLabel? = null
    /** 纬度 */
    lateinit var latitude: Number
    /** 经度 */
    lateinit var longitude: Number
    /** 旋转角度 */
    var rotate: Number? = null
    /** 标注文字 */
    var title: String? = null
    /** 标注图标宽度 */
    var width: Number? = null
}
