package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniappxv.runtime.UniActivityParams
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSArray

private const val MAP_ISSUE = "Map: the map element, its native map view and its context"

/**
 * The map view's lifecycle: start, resume, pause, stop and destroy reach the map SDK's view.
 */
open class TencentMapImpl {
    open fun onStart(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun onResume(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun onPause(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun onStop(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun onDestroy(): Unit = throw NotImplementedError(MAP_ISSUE)
}

/**
 * The native map inside a map element's native view.
 */
open class TencentMap(val element: UniNativeViewElement) : TencentMapImpl(), IInternalMap {
    open fun start(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun destroy(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setCenter(latitude: Number, longitude: Number, animate: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setMinScale(zoom: Number): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setMaxScale(zoom: Number): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setScale(zoom: Number, animate: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun getScale(): Number = throw NotImplementedError(MAP_ISSUE)
    open fun setTheme(theme: String): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setLayerStyle(id: String): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setMarkers(markers: UTSArray<Marker>): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setPolyline(polylines: UTSArray<Polyline>): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setCircle(circles: UTSArray<Circle>): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setControl(controls: UTSArray<Control>): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setPolygon(polygons: UTSArray<Polygon>): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setIncludePoints(points: UTSArray<LocationObject>?, animate: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun enable3D(enable: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun showCompass(enable: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun enableZoom(enable: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun enableScroll(enable: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun enableRotate(enable: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setRotate(rotate: Number, animate: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setSkew(skew: Number, animate: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setEnableOverlooking(enable: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setEnableSatellite(enable: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setEnableTraffic(enable: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setEnablePoi(enable: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setEnableBuilding(enable: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setShowLocation(show: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun requestLocationPermission(callback: () -> Unit): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setEnableIndoorMap(enable: Boolean): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setOnMapLoadedCallback(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setOnMapClickCallback(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setOnMapRegionChange(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setOnMapMarkerTap(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setOnMapControlTap(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setOnMapAnchorPointTap(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setOnMapPoiTap(): Unit = throw NotImplementedError(MAP_ISSUE)
    open fun setOnMapCalloutTap(): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun moveAlong(options: MapContextMoveAlongOptions): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun translateMarker(options: MapContextTranslateMarkerOptions): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun addGroundOverlay(options: MapContextAddGroundOverlayOptions): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun updateGroundOverlay(options: MapContextUpdateGroundOverlayOptions): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun removeGroundOverlay(options: MapContextRemoveGroundOverlayOptions): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun getCenterLocation(options: MapContextGetCenterLocationOptions): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun addMarkers(options: MapContextAddMarkersOptions): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun removeMarkers(options: MapContextRemoveMarkersOptions): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun getScale(options: MapContextGetScaleOptions): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun moveToLocation(options: MapContextMoveToLocationOptions): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun getRegion(options: MapContextGetRegionOptions): Unit = throw NotImplementedError(MAP_ISSUE)
    override fun includePoints(options: MapContextIncludePointsOptions): Unit = throw NotImplementedError(MAP_ISSUE)
}

/**
 * Hands the activity's lifecycle to the map.
 */
open class UTSAcvitiyLifeCycleCallback(val map: TencentMapImpl) {
    open fun onStart(params: UniActivityParams) {
        map.onStart()
    }
    open fun onResume(params: UniActivityParams) {
        map.onResume()
    }
    open fun onPause(params: UniActivityParams) {
        map.onPause()
    }
    open fun onStop(params: UniActivityParams) {
        map.onStop()
    }
    open fun onDestroy(params: UniActivityParams) {
        map.onDestroy()
    }
}
