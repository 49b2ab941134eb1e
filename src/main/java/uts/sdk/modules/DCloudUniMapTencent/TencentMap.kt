/*
 * Runs a native map inside a map element on the map SDK. TencentMapImpl owns the SDK view and
 * forwards lifecycle calls to it, and TencentMap adds the element's properties, overlays,
 * controls, events and context operations. Property setters write camera values, switches and
 * overlays directly, and event setters install map listeners that dispatch named events to the
 * element's parent. Context operations answer through success then complete, or through fail then
 * complete with a MapContextFail, and after destroy they return without calling either. Markers
 * and ground overlays are tracked by id so later operations can find them, and animations run as
 * delayed posts on the main thread.
 */
package uts.sdk.modules.DCloudUniMapTencent

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.Overlay
import io.dcloud.uniappxv.runtime.UniActivityLifecycleCallback
import io.dcloud.uniappxv.runtime.UniActivityParams
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uO
import uts.sdk.modules.DCloudUniMapTencent.latlng.LatLng

/**
 * The delay between animation frames; the step count is the duration divided by it.
 */
private const val ANIMATION_STEP_MS = 16L

/**
 * The map view's lifecycle: start, resume, pause, stop and destroy reach the map SDK's view.
 */
open class TencentMapImpl(context: Context) {
    /**
     * Made once per instance; the lifecycle calls and TencentMap all act on this one view.
     */
    val mapView = MapView(context)

    open fun onStart() = mapView.onStart()
    open fun onResume() = mapView.onResume()
    open fun onPause() = mapView.onPause()
    open fun onStop() = mapView.onStop()
    open fun onDestroy() = mapView.onDestroy()
}

/**
 * The native map inside a map element's native view, on the map SDK. Its events go to the map element.
 */
open class TencentMap(val element: UniNativeViewElement) : TencentMapImpl(element.getAndroidActivity()!!), IInternalMap {
    private val map = mapView.map
    /**
     * Main-looper handler for animation frames; destroy cancels every frame still pending on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keyed by marker id as Double, so an Int 1 and a Double 1.0 find the same marker; insertion
     * order is kept.
     */
    private val markers = LinkedHashMap<Double, Overlay>()
    private val groundOverlays = HashMap<String, Overlay>()
    private val controls = ArrayList<ImageView>()
    private var destroyed = false
    /**
     * Stays false until setOnMapControlTap is called, so clickable controls send no events before
     * then.
     */
    private var reportControlTap = false

    /**
     * Events go to the element's parent; when the element has no parent, nothing is sent.
     */
    private fun dispatch(type: String, detail: Any? = null) = element.parentElement?.dispatchEvent(type, detail)

    private fun point(location: LocationObject) = convertLatlng(location)

    private fun location(point: LatLng) = LocationObject(point.latitude, point.longitude)

    /** A local image; null when there is no such file or it cannot be read. */
    private fun image(path: String): Bitmap? =
        java.io.File(UTSAndroid.convert2AbsFullPath(path)).takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.path) }

    /**
     * The view is bound to the element before onStart, so it is attached when the SDK view starts.
     */
    open fun start() {
        element.bindAndroidView(mapView)
        mapView.onStart()
    }

    /**
     * Setting destroyed first turns every context operation into a silent no-op. Clearing the
     * handler stops any running animation, and its done callback then never runs.
     */
    open fun destroy() {
        destroyed = true
        handler.removeCallbacksAndMessages(null)
        mapView.onDestroy()
    }

    open fun setCenter(latitude: Number, longitude: Number, animate: Boolean) = map.moveCamera(target = LatLng(latitude.toDouble(), longitude.toDouble()))
    open fun setMinScale(zoom: Number) { map.minZoomLevel = zoom.toFloat() }
    open fun setMaxScale(zoom: Number) { map.maxZoomLevel = zoom.toFloat() }
    open fun setScale(zoom: Number, animate: Boolean) = map.moveCamera(zoom = zoom.toFloat())
    open fun getScale(): Number = map.cameraPosition.zoom
    open fun setRotate(rotate: Number, animate: Boolean) = map.moveCamera(bearing = rotate.toFloat())
    open fun setSkew(skew: Number, animate: Boolean) = map.moveCamera(tilt = skew.toFloat())
    /**
     * A null list is treated as empty.
     */
    open fun setIncludePoints(points: UTSArray<LocationObject>?, animate: Boolean) = map.fitPoints(points.orEmpty().map { point(it) })

    /** "dark" or "light"/"standard"; a layer style id replaces it. */
    open fun setTheme(theme: String) { map.mapStyle = theme }
    /**
     * The id is prefixed with style:, so id 3 becomes style:3. A later setTheme or setLayerStyle
     * call overwrites it.
     */
    open fun setLayerStyle(id: String) { map.mapStyle = "style:$id" }

    /**
     * Each switch is a named flag on the map, set to the given value.
     */
    open fun enable3D(enable: Boolean) { map.switches["3d"] = enable }
    open fun showCompass(enable: Boolean) { map.switches["compass"] = enable }
    open fun enableZoom(enable: Boolean) { map.switches["zoom"] = enable }
    open fun enableScroll(enable: Boolean) { map.switches["scroll"] = enable }
    open fun enableRotate(enable: Boolean) { map.switches["rotate"] = enable }
    open fun setEnableOverlooking(enable: Boolean) { map.switches["tilt"] = enable }
    open fun setEnableSatellite(enable: Boolean) { map.switches["satellite"] = enable }
    open fun setEnableTraffic(enable: Boolean) { map.switches["traffic"] = enable }
    open fun setEnablePoi(enable: Boolean) { map.switches["poi"] = enable }
    open fun setEnableBuilding(enable: Boolean) { map.switches["buildings"] = enable }
    open fun setEnableIndoorMap(enable: Boolean) { map.switches["indoor"] = enable }

    /** Shows the device's last known location when the location permission allows it. */
    open fun setShowLocation(show: Boolean) {
        // The switch is set even when no location is found, and in that case myLocation is
        // cleared.
        map.switches["myLocation"] = show
        map.myLocation = if (show) lastKnownLocation() else null
    }

    /**
     * The callback runs only when every requested permission is granted. A denial, or a missing
     * activity, does nothing.
     */
    open fun requestLocationPermission(callback: () -> Unit) {
        val activity = element.getAndroidActivity() ?: return
        val permissions = UTSArray<String>().also { it.push(Manifest.permission.ACCESS_FINE_LOCATION) }
        UTSAndroid.requestSystemPermission(activity, permissions, { allRight, _ -> if (allRight) callback() }, { _, _ -> })
    }

    /**
     * Returns null without an activity, without fine location permission, or when neither provider
     * has a fix. GPS is asked before network.
     */
    private fun lastKnownLocation(): LatLng? {
        val context = element.getAndroidActivity() ?: return null
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        return location?.let { LatLng(it.latitude, it.longitude) }
    }

    /**
     * Removes every tracked marker from the map and then adds the new list, so the map shows
     * exactly these markers.
     */
    open fun setMarkers(markers: UTSArray<Marker>) {
        this.markers.values.forEach { it.remove() }
        this.markers.clear()
        markers.forEach { addMarker(it) }
    }

    private fun addMarker(marker: Marker) {
        // Removing any marker with the same id first keeps one overlay per id.
        this.markers.remove(marker.id.toDouble())?.remove()
        this.markers[marker.id.toDouble()] = map.addOverlay("marker", mapOf(
            "id" to marker.id, "position" to LatLng(marker.latitude.toDouble(), marker.longitude.toDouble()),
            "icon" to image(marker.iconPath), "title" to marker.title, "rotate" to (marker.rotate ?: 0), "alpha" to (marker.alpha ?: 1),
            "width" to marker.width, "height" to marker.height, "anchor" to marker.anchor, "callout" to marker.callout?.content,
            "label" to marker.label?.content,
        ))
    }

    /**
     * Removes every map overlay of the given kind and then adds each item, so each setter replaces
     * its whole set; overlays of other kinds, including markers, stay.
     */
    private fun replaceLines(kind: String, items: List<Map<String, Any?>>) {
        map.overlays.filter { it.kind == kind }.forEach { it.remove() }
        items.forEach { map.addOverlay(kind, it) }
    }

    open fun setPolyline(polylines: UTSArray<Polyline>) = replaceLines("polyline", polylines.map { mapOf(
        "points" to it.points.map { p -> point(p) }, "color" to it.color, "width" to it.width, "dottedLine" to it.dottedLine,
        "arrowLine" to it.arrowLine, "arrowIcon" to it.arrowIconPath?.let { path -> image(path) }, "borderColor" to it.borderColor,
        "borderWidth" to it.borderWidth, "colorList" to it.colorList,
    ) })

    open fun setCircle(circles: UTSArray<Circle>) = replaceLines("circle", circles.map { mapOf(
        "center" to LatLng(it.latitude.toDouble(), it.longitude.toDouble()), "radius" to it.radius, "color" to it.color,
        "fillColor" to it.fillColor, "strokeWidth" to it.strokeWidth,
    ) })

    open fun setPolygon(polygons: UTSArray<Polygon>) = replaceLines("polygon", polygons.map { mapOf(
        "points" to it.points.map { p -> point(p) }, "strokeWidth" to it.strokeWidth, "strokeColor" to it.strokeColor,
        "fillColor" to it.fillColor, "zIndex" to it.zIndex,
    ) })

    /** Each control is an icon over the map at its position; a clickable one reports controltap. */
    open fun setControl(controls: UTSArray<Control>) {
        // Old icons come off the view before new ones go on, so repeated calls don't stack
        // controls.
        this.controls.forEach { mapView.removeView(it) }
        this.controls.clear()
        controls.forEach { control ->
            val icon = ImageView(mapView.context)
            image(control.iconPath)?.let { icon.setImageBitmap(it) }
            val position = control.position
            // A missing width or height becomes WRAP_CONTENT. Sizes and margins are truncated to
            // whole pixels, so left 10.7 becomes a margin of 10.
            val params = FrameLayout.LayoutParams(position.width?.toInt() ?: FrameLayout.LayoutParams.WRAP_CONTENT, position.height?.toInt() ?: FrameLayout.LayoutParams.WRAP_CONTENT)
            params.leftMargin = position.left.toInt()
            params.topMargin = position.top.toInt()
            // The flag is read at click time, so a control added before setOnMapControlTap starts
            // reporting as soon as that method is called.
            if (control.clickable == true) icon.setOnClickListener { if (reportControlTap) dispatch("controltap", _uO("controlId" to control.id)) }
            mapView.addView(icon, params)
            this.controls.add(icon)
        }
    }

    open fun setOnMapControlTap() { reportControlTap = true }
    /**
     * The map-loaded callback is reported as the updated event.
     */
    open fun setOnMapLoadedCallback() { map.onMapLoaded = { dispatch("updated") } }
    open fun setOnMapClickCallback() { map.onMapClick = { dispatch("tap", _uO("latitude" to it.latitude, "longitude" to it.longitude)) } }
    open fun setOnMapMarkerTap() { map.onMarkerClick = { dispatch("markertap", _uO("markerId" to it["id"])) } }
    open fun setOnMapCalloutTap() { map.onInfoWindowClick = { dispatch("callouttap", _uO("markerId" to it["id"])) } }
    open fun setOnMapAnchorPointTap() { map.onMyLocationClick = { dispatch("anchorpointtap", _uO("latitude" to it.latitude, "longitude" to it.longitude)) } }
    open fun setOnMapPoiTap() { map.onPoiClick = { name, p -> dispatch("poitap", _uO("name" to name, "latitude" to p.latitude, "longitude" to p.longitude)) } }

    open fun setOnMapRegionChange() {
        // finished picks end over begin, and byGesture picks drag over update; for example, a
        // finished gesture gives type end and causedBy drag.
        map.onCameraChange = { position, finished, byGesture ->
            dispatch("regionchange", _uO(
                "type" to if (finished) "end" else "begin", "causedBy" to if (byGesture) "drag" else "update",
                "rotate" to position.bearing, "skew" to position.tilt, "scale" to position.zoom,
            ))
        }
    }

    /**
     * success runs before complete, and both get the same result.
     */
    private fun <T> answer(success: ((T) -> Unit)?, complete: ((Any?) -> Unit)?, result: T) {
        success?.invoke(result)
        complete?.invoke(result)
    }

    /**
     * fail and complete both receive the single MapContextFail built from the code.
     */
    private fun fail(fail: ((MapContextFail) -> Unit)?, complete: ((Any?) -> Unit)?, code: Number) {
        val error = MapContextFail(code)
        fail?.invoke(error)
        complete?.invoke(error)
    }

    /** Moves the marker through the points over duration ms (staying put without any), then calls done. */
    private fun animate(marker: Overlay, points: List<LatLng>, duration: Long, rotate: Boolean, done: () -> Unit) {
        // The animation starts from the marker's current position. The path is that start followed
        // by the points, or the start twice when there are none, so it always has at least two
        // points.
        val start = marker["position"] as LatLng
        val path = listOf(start) + points.ifEmpty { listOf(start) }
        // There is always at least one step: 1000 ms gives 62 steps, and 10 ms gives 1.
        val steps = maxOf(1L, duration / ANIMATION_STEP_MS).toInt()
        for (step in 1..steps) {
            handler.postDelayed({
                // at is progress along the path measured in segments. With 3 path points and 62
                // steps, step 31 gives at 1.0, index 1 and t 0. The last step gives at 2.0, which
                // is clamped to index 1 with t 1, so the marker lands on the final point.
                val at = step.toDouble() / steps * (path.size - 1)
                val index = minOf(at.toInt(), path.size - 2)
                val from = path[index]
                val to = path[index + 1]
                val t = at - index
                marker["position"] = LatLng(from.latitude + (to.latitude - from.latitude) * t, from.longitude + (to.longitude - from.longitude) * t)
                // The heading is atan2 of the longitude change over the latitude change, in
                // degrees, so a move due east gives 90.
                if (rotate) marker["rotate"] = Math.toDegrees(Math.atan2(to.longitude - from.longitude, to.latitude - from.latitude))
                // done runs only from the last frame, after the marker has reached the end.
                if (step == steps) done()
            }, step * ANIMATION_STEP_MS)
        }
    }

    override fun moveAlong(options: MapContextMoveAlongOptions) {
        if (destroyed) return
        // An unknown marker id fails the call without moving anything.
        val marker = markers[options.markerId.toDouble()] ?: return fail(options.fail, options.complete, 500003)
        animate(marker, options.path.map { point(it) }, options.duration?.toLong() ?: 1000, false) { answer(options.success, options.complete, null) }
    }

    override fun translateMarker(options: MapContextTranslateMarkerOptions) {
        if (destroyed) return
        val marker = markers[options.markerId.toDouble()] ?: return fail(options.fail, options.complete, 500003)
        options.rotate?.let { marker["rotate"] = it }
        animate(marker, listOf(point(options.destination)), options.duration?.toLong() ?: 1000, options.autoRotate == true) {
            answer(options.success, options.complete, null)
        }
    }

    /**
     * Returns null when src cannot be read as an image, and callers turn that into a fail. Other
     * missing values default to visible true, zIndex 1 and opacity 1.
     */
    private fun groundOverlay(src: String, bounds: Bounds, visible: Boolean?, zIndex: Number?, opacity: Number?): Map<String, Any?>? {
        val bitmap = image(src) ?: return null
        return mapOf("image" to bitmap, "southwest" to point(bounds.southwest), "northeast" to point(bounds.northeast),
            "visible" to (visible ?: true), "zIndex" to (zIndex ?: 1), "opacity" to (opacity ?: 1))
    }

    override fun addGroundOverlay(options: MapContextAddGroundOverlayOptions) {
        if (destroyed) return
        // A duplicate id fails before the image is read, leaving the existing overlay untouched.
        if (groundOverlays.containsKey(options.id)) return fail(options.fail, options.complete, 500004)
        val properties = groundOverlay(options.src, options.bounds, options.visible, options.zIndex, options.opacity)
            ?: return fail(options.fail, options.complete, 500006)
        groundOverlays[options.id] = map.addOverlay("groundOverlay", properties)
        answer(options.success, options.complete, null)
    }

    override fun updateGroundOverlay(options: MapContextUpdateGroundOverlayOptions) {
        if (destroyed) return
        val overlay = groundOverlays[options.id] ?: return fail(options.fail, options.complete, 500005)
        // Options left null keep the overlay's current visible, zIndex and opacity, while src and
        // bounds are always replaced.
        val properties = groundOverlay(options.src, options.bounds, options.visible ?: overlay["visible"] as Boolean,
            options.zIndex ?: overlay["zIndex"] as Number, options.opacity ?: overlay["opacity"] as Number)
            ?: return fail(options.fail, options.complete, 500006)
        // Merging into the existing properties keeps the same overlay object tracked under its id.
        overlay.properties.putAll(properties)
        answer(options.success, options.complete, null)
    }

    override fun removeGroundOverlay(options: MapContextRemoveGroundOverlayOptions) {
        if (destroyed) return
        // The overlay is taken out of the table first, so an unknown id fails and nothing is
        // removed from the map.
        val overlay = groundOverlays.remove(options.id) ?: return fail(options.fail, options.complete, 500005)
        overlay.remove()
        answer(options.success, options.complete, null)
    }

    override fun getCenterLocation(options: MapContextGetCenterLocationOptions) {
        // Reports the camera target; after destroy, no callback runs.
        if (!destroyed) answer(options.success, options.complete, location(map.cameraPosition.target))
    }

    override fun addMarkers(options: MapContextAddMarkersOptions) {
        if (destroyed) return
        // clear goes through setMarkers with an empty list, which removes every marker before the
        // new ones are added.
        if (options.clear) setMarkers(UTSArray())
        options.markers.forEach { addMarker(it) }
        answer(options.success, options.complete, null)
    }

    override fun removeMarkers(options: MapContextRemoveMarkersOptions) {
        if (destroyed) return
        options.markerIds.forEach { id -> markers.remove(id.toDouble())?.remove() }
        answer(options.success, options.complete, null)
    }

    override fun getScale(options: MapContextGetScaleOptions) {
        if (!destroyed) answer(options.success, options.complete, MapContextGetScaleResult(getScale()))
    }

    /** To the given point, or to the device's last known location. */
    override fun moveToLocation(options: MapContextMoveToLocationOptions) {
        if (destroyed) return
        val latitude = options.latitude
        val longitude = options.longitude
        // Both values are needed; otherwise lastKnownLocation is used, and when it returns null
        // the call fails without moving the camera.
        val target = if (latitude != null && longitude != null) LatLng(latitude.toDouble(), longitude.toDouble()) else lastKnownLocation()
        if (target == null) return fail(options.fail, options.complete, 500002)
        map.moveCamera(target = target)
        answer(options.success, options.complete, null)
    }

    override fun getRegion(options: MapContextGetRegionOptions) {
        if (destroyed) return
        // visibleRegion yields the south-west and north-east corners, in that order.
        val (southwest, northeast) = map.visibleRegion()
        answer(options.success, options.complete, MapContextGetRegionResult(location(southwest), location(northeast)))
    }

    override fun includePoints(options: MapContextIncludePointsOptions) {
        if (destroyed) return
        map.fitPoints(options.points.map { point(it) })
        answer(options.success, options.complete, null)
    }
}

/**
 * Hands the activity's lifecycle to the map; JS hands it to the host's lifecycle.
 */
open class UTSAcvitiyLifeCycleCallback(val map: TencentMapImpl) : UniActivityLifecycleCallback {
    /**
     * The params are ignored; each call goes straight to the map view's matching lifecycle method.
     */
    override fun onStart(params: UniActivityParams) = map.onStart()
    override fun onResume(params: UniActivityParams) = map.onResume()
    override fun onPause(params: UniActivityParams) = map.onPause()
    override fun onStop(params: UniActivityParams) = map.onStop()
    override fun onDestroy(params: UniActivityParams) = map.onDestroy()
}
