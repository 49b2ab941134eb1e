// Stand-in for the map SDK behind DCloudUniMapTencent (not served), standing in for the map renderer: a
// plain view that holds the camera, the overlays, the switches and the listeners, and gives the visible
// region by the Web Mercator projection. Nothing is drawn. The user's side (taps, drags) is played by the
// perform* members.
package com.tencent.tencentmap.mapsdk.maps

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float, val bearing: Float, val tilt: Float)

/** A marker, line, circle, polygon or ground overlay, with the properties it was added with. */
class Overlay internal constructor(private val map: TencentMap, val kind: String, properties: Map<String, Any?>) {
    val properties = HashMap(properties)
    operator fun get(key: String): Any? = properties[key]
    operator fun set(key: String, value: Any?) {
        properties[key] = value
    }

    fun remove() {
        map.overlays.remove(this)
    }
}

class MapView(context: Context) : FrameLayout(context) {
    val map = TencentMap(this)
    var lifecycleState = "created"
        private set

    /** The map reports loaded once, on the main looper after it has started. */
    fun onStart() {
        lifecycleState = "started"
        Handler(Looper.getMainLooper()).post { map.load() }
    }

    fun onResume() { lifecycleState = "resumed" }
    fun onPause() { lifecycleState = "paused" }
    fun onStop() { lifecycleState = "stopped" }
    fun onDestroy() { lifecycleState = "destroyed" }
}

class TencentMap internal constructor(private val view: MapView) {
    var cameraPosition = CameraPosition(LatLng(39.909, 116.397), 16f, 0f, 0f)
        private set
    var minZoomLevel = 3f
    var maxZoomLevel = 20f
    var mapStyle = "standard"
    val overlays = ArrayList<Overlay>()
    /** Switches by name: satellite, traffic, poi, buildings, indoor, 3d, compass, zoom, scroll, rotate, tilt, myLocation. */
    val switches = HashMap<String, Boolean>()
    var myLocation: LatLng? = null
    private var loaded = false

    var onMapLoaded: (() -> Unit)? = null
    var onMapClick: ((point: LatLng) -> Unit)? = null
    var onCameraChange: ((position: CameraPosition, finished: Boolean, byGesture: Boolean) -> Unit)? = null
    var onMarkerClick: ((marker: Overlay) -> Unit)? = null
    var onInfoWindowClick: ((marker: Overlay) -> Unit)? = null
    var onPoiClick: ((name: String, point: LatLng) -> Unit)? = null
    var onMyLocationClick: ((point: LatLng) -> Unit)? = null

    internal fun load() {
        if (loaded) return
        loaded = true
        onMapLoaded?.invoke()
    }

    fun addOverlay(kind: String, properties: Map<String, Any?>): Overlay = Overlay(this, kind, properties).also { overlays.add(it) }

    /** Moves the camera; the zoom stays within the min and max levels. */
    fun moveCamera(target: LatLng = cameraPosition.target, zoom: Float = cameraPosition.zoom, bearing: Float = cameraPosition.bearing, tilt: Float = cameraPosition.tilt, byGesture: Boolean = false) {
        onCameraChange?.invoke(cameraPosition, false, byGesture)
        cameraPosition = CameraPosition(target, zoom.coerceIn(minZoomLevel, maxZoomLevel), bearing, tilt)
        onCameraChange?.invoke(cameraPosition, true, byGesture)
    }

    private fun size() = Pair(maxOf(view.width, 1).toDouble(), maxOf(view.height, 1).toDouble())

    /** South-west and north-east corners of what the view shows. */
    fun visibleRegion(): Pair<LatLng, LatLng> {
        val (width, height) = size()
        val scale = 256.0 * Math.pow(2.0, cameraPosition.zoom.toDouble())
        val x = (cameraPosition.target.longitude + 180) / 360 * scale
        val y = mercatorY(cameraPosition.target.latitude) * scale
        return Pair(toLatLng(x - width / 2, y + height / 2, scale), toLatLng(x + width / 2, y - height / 2, scale))
    }

    /** Centres the camera on the points, at the largest zoom that shows them all 16 px inside the edges. */
    fun fitPoints(points: List<LatLng>) {
        if (points.isEmpty()) return
        val (width, height) = size().let { (w, h) -> Pair(maxOf(w - 32, 1.0), maxOf(h - 32, 1.0)) }
        val west = points.minOf { it.longitude }
        val east = points.maxOf { it.longitude }
        val north = mercatorY(points.maxOf { it.latitude })
        val south = mercatorY(points.minOf { it.latitude })
        val zoomX = if (east > west) log2(width / 256 / ((east - west) / 360)) else maxZoomLevel.toDouble()
        val zoomY = if (south > north) log2(height / 256 / (south - north)) else maxZoomLevel.toDouble()
        val centre = toLatLng((west + east) / 720 + 0.5, (north + south) / 2, 1.0)
        moveCamera(centre, min(zoomX, zoomY).toFloat())
    }

    private fun mercatorY(latitude: Double) = 0.5 - ln(tan(PI / 4 + Math.toRadians(latitude) / 2)) / (2 * PI)

    private fun toLatLng(x: Double, y: Double, scale: Double) =
        LatLng(Math.toDegrees(2 * atan(exp((0.5 - y / scale) * 2 * PI)) - PI / 2), x / scale * 360 - 180)

    fun performClick(point: LatLng) = onMapClick?.invoke(point)
    fun performMarkerClick(marker: Overlay) = onMarkerClick?.invoke(marker)
    fun performInfoWindowClick(marker: Overlay) = onInfoWindowClick?.invoke(marker)
    fun performPoiClick(name: String, point: LatLng) = onPoiClick?.invoke(name, point)
    fun performMyLocationClick() = myLocation?.let { onMyLocationClick?.invoke(it) }
    fun performDrag(target: LatLng) = moveCamera(target, byGesture = true)
}
