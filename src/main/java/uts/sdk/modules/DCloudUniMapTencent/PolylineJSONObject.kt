/*
 * Describes a polyline overlay whose only required field is the lateinit points list. Styling
 * options such as arrows, borders, dashing and per-segment colours are nullable and start as null.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class PolylineJSONObject : UTSJSONObject() {
    /** 箭头图标路径 */
    var arrowIconPath: String? = null
    /** 是否带箭头 */
    var arrowLine: Boolean? = null
    /** 描边颜色 */
    var borderColor: String? = null
    /** 描边宽度 */
    var borderWidth: Number? = null
    /** 线颜色 */
    var color: String? = null
    /** 设置分段颜色 */
    var colorList: UTSArray<String>? = null
    /** 是否虚线 */
    var dottedLine: Boolean? = null
    /** 点的经纬度 */
    lateinit var points: UTSArray<LocationObject>
    /** 线宽 */
    var width: Number? = null
}
