/*
 * Exposes the map element's operations to JS-side callers, and every method forwards to the
 * inherited TencentMap method whose name lacks the ByJs suffix. Array setters first convert
 * JSON-shaped items, field by field, into typed Marker, Polyline, Circle, Control, Polygon or
 * LocationObject values. The setters with an animate flag default it to true when JS omits it. The
 * event-registration methods take no arguments and leave all wiring to the inherited methods.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback

class TencentMapByJs(element: UniNativeViewElement) : TencentMap(element) {
	
	fun startByJs() {
		start()
	}

	fun destroyByJs() {
		destroy()
	}

	/**
	 * When animate is omitted it becomes true, so the camera moves animated unless the caller
	 * passes false.
	 */
	fun setCenterByJs(latitude: Number, longitude: Number, animate: Boolean = true) {
		setCenter(latitude, longitude, animate)
	}

	fun setMinScaleByJs(zoom: Number) {
		setMinScale(zoom)
	}

	fun setMaxScaleByJs(zoom: Number) {
		setMaxScale(zoom)
	}

	fun setScaleByJs(zoom: Number, animate: Boolean = true) {
		setScale(zoom, animate)
	}

	fun getScaleByJs(): Number {
		return getScale()
	}

	fun setThemeByJs(theme: String) {
		setTheme(theme)
	}

	fun setLayerStyleByJs(id: String) {
		setLayerStyle(id)
	}

	fun setMarkersByJs(markers: UTSArray<MarkerJSONObject>) {
		// The arguments are positional, so their order must match the Marker constructor's
		// parameter order; reordering fields of the same type would still compile but would assign
		// the wrong values.
		setMarkers(markers.map { item ->
			Marker(item.id, item.latitude, item.longitude, item.iconPath, item.title, item.rotate, item.alpha,
				item.width, item.height, item.ariaLabel, item.anchor, item.callout, item.label, item.clusterId,
				item.customCallout, item.joinCluster)
		})
	}
	/**
	 * The same positional-order rule applies to Polyline, and to the Circle, Control and Polygon
	 * conversions below.
	 */
	fun setPolylineByJs(polylines: UTSArray<PolylineJSONObject>) {
		setPolyline(polylines.map { item ->
			Polyline(item.points, item.color, item.width, item.dottedLine, item.arrowLine, item.arrowIconPath,
				item.borderColor, item.borderWidth, item.colorList)
		})
	}
	fun setCircleByJs(circles: UTSArray<CircleJSONObject>) {
		setCircle(circles.map { item ->
			Circle(item.latitude, item.longitude, item.radius, item.color, item.fillColor, item.strokeWidth)
		})
	}
	fun setControlByJs(controls: UTSArray<ControlJSONObject>) {
		setControl(controls.map { item ->
			Control(item.position, item.iconPath, item.id, item.clickable)
		})
	}
	fun setPolygonByJs(polygons: UTSArray<PolygonJSONObject>) {
		setPolygon(polygons.map { item ->
			Polygon(item.points, item.strokeWidth, item.strokeColor, item.fillColor, item.zIndex)
		})
	}
	fun setIncludePointsByJs(points:UTSArray<LocationObjectJSONObject>?, animate:Boolean = true) {
		// A null array stays null through the safe call rather than becoming an empty list, so the
		// inherited method sees the two cases differently.
		setIncludePoints(points?.map { item -> LocationObject(item.latitude, item.longitude) }, animate)
	}
	fun enable3DByJs(enable:Boolean) {
		enable3D(enable)
	}
	fun showCompassByJs(enable:Boolean) {
		showCompass(enable)
	}
	fun enableZoomByJs(enable:Boolean) {
		enableZoom(enable)
	}
	fun enableScrollByJs(enable:Boolean) {
		enableScroll(enable)
	}
	fun enableRotateByJs(enable:Boolean) {
		enableRotate(enable)
	}
	fun setRotateByJs(rotate:Number, animate: Boolean = true){
		setRotate(rotate, animate)
	}
	
	fun setSkewByJs(skew:Number, animate: Boolean = true){
		setSkew(skew, animate)
	}
	
	fun setEnableOverlookingByJs(enable:Boolean) {
		setEnableOverlooking(enable)
	}
	fun setEnableSatelliteByJs(enable:Boolean) {
		setEnableSatellite(enable)
	}
	fun setEnableTrafficByJs(enable:Boolean) {
		setEnableTraffic(enable)
	}
	fun setEnablePoiByJs(enable:Boolean) {
		setEnablePoi(enable)
	}
	fun setEnableBuildingByJs(enable:Boolean) {
		setEnableBuilding(enable)
	}
	fun setShowLocationByJs(show:Boolean){
		setShowLocation(show)
	}
	
	fun requestLocationPermissionByJs(callback: UTSCallback){
		// wrap the JS callback once and reuse the cached function afterwards
		if (callback.fnJS == null) {
			callback.fnJS = fun() { callback.invoke() }
		}
		// The cast expects fnJS to hold a no-argument function; if something else has already
		// stored another kind of value there, it throws ClassCastException.
		requestLocationPermission(callback.fnJS as () -> Unit)
	}
	
	fun setEnableIndoorMapByJs(enable:Boolean){
		setEnableIndoorMap(enable)
	}
	
	/**
	 * These event setters take no JS callback, so how events reach JS is decided entirely by the
	 * inherited methods.
	 */
	fun setOnMapLoadedCallbackByJs(){
		setOnMapLoadedCallback()
	}
	
	fun setOnMapClickCallbackByJs(){
		setOnMapClickCallback()
	}
	
	fun setOnMapRegionChangeByJs(){
		setOnMapRegionChange()
	}
	
	fun setOnMapMarkerTapByJs(){
		setOnMapMarkerTap()
	}
	
	fun setOnMapControlTapByJs(){
		setOnMapControlTap()
	}
	
	fun setOnMapAnchorPointTapByJs(){
		setOnMapAnchorPointTap()
	}
	
	fun setOnMapPoiTapByJs(){
		setOnMapPoiTap()
	}
	
	fun setOnMapCalloutTapByJs(){
		setOnMapCalloutTap()
	}
	
	
}
