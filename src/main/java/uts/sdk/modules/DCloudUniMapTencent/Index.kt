/*
 * Finds a UniMapElement by id, either on the last page from getCurrentPages or under the parent of
 * a given component, and wraps it in MapContextImpl. If no element is found, it returns null.
 * createMapContextByJs registers the context with UTSBridge through MapContextByJsProxy and
 * returns the Int it gets back, or 0 when no map matched. getErrcode uses MapUniErrors as the list
 * of codes it accepts.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniapp.extapi.getCurrentPages
import io.dcloud.uts.Map
import io.dcloud.uts.UTSBridge
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.minus

import uts.sdk.modules.DCloudUniMapTencent.latlng.LatLng

val UniMapErrorSubject = "uni-map"
/**
 * getErrcode passes through only the keys of this table.
 */
val MapUniErrors: Map<Number, String> = Map(_uA(
    _uA(500001, "failed to obtain the latitude and longitude of the current map center"),
    _uA(500002, "current location not found"),
    _uA(500003, "marker not found"),
    _uA(500004, "create groundOverlay fail"),
    _uA(500005, "id not found"),
    _uA(500006, "network image loading failed"),
    _uA(500012, "system error")
))
val createMapContext: (String, ComponentPublicInstance?) -> MapContext? = fun(id: String, instance: ComponentPublicInstance?): MapContext? {
    var mapComponent: UniMapElement?
    if (instance == null) {
        val pages = getCurrentPages()
        if (pages.length > 0) {
            // Only the page at the end of the stack is searched.
            val lastPage = pages.get(pages.length - 1);
            // The selector is "#" followed by the id, so an id of "map" queries "#map".
            mapComponent = (lastPage.querySelector("#" + id) as UniMapElement?)
        } else {
            mapComponent = null
        }
    } else {
        // The search starts at the parent of the component's root, so the map can be a sibling of
        // that root; a null $el or parent gives null.
        mapComponent = (instance.`$el`?.parentElement?.querySelector("#" + id) as UniMapElement?)
    }
    if (mapComponent == null) {
        return null;
    }
    return MapContextImpl(mapComponent)
}
fun getErrcode(errCode: Number): Number {
    // 未登记的错误码统一返回系统错误码 500012
    if (MapUniErrors.get(errCode) == null) {
        return 500012
    } else {
        return errCode
    }
}

fun convertLatlng(bridgeLatlng: LocationObject): LatLng {
    // Converts both Number values to Double, with latitude passed first.
    return LatLng(bridgeLatlng.latitude.toDouble(),bridgeLatlng.longitude.toDouble());
}
fun createMapContextByJs(mapId: String, component: ComponentPublicInstance?): Int {
    val context = createMapContext(mapId,component)
    if(context!=null) {
        return UTSBridge.registerJavaScriptClassInstance(MapContextByJsProxy(context))
    }
    return 0;
}
