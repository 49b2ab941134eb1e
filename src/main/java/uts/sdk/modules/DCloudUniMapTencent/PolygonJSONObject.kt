/*
 * Describes a polygon overlay. The vertex list points is lateinit and must be set before it is
 * read, while the colours, stroke width and zIndex are optional.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

open class PolygonJSONObject : UTSJSONObject() {
    /** 填充颜色 */
    var fillColor: String? = null
    /** 多边形的各个顶点 */
    lateinit var points: UTSArray<LocationObject>
    /** 边线颜色 */
    var strokeColor: String? = null
    /** 边线宽度 */
    var strokeWidth: Number? = null
    /** z-index */
    var zIndex: Number? = null
}
