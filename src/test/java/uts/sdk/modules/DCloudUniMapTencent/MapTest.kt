/*
 * Checks the map element, its JS map context and the native map reached through map.mapView.map.
 * Assertions read that map's camera, overlays, switches, simulated clicks and lifecycle state.
 * Before each test, boot builds an element "m1" with a native-view child, wraps the child in
 * TencentMapByJs, registers it on the element and starts it. It also lays the view out at 512 by
 * 512, so region queries have a size. Contexts are looked up by that id through the numeric handle
 * createMapContextByJs returns. Callbacks record (name, first argument) pairs into one list, which
 * later assertions index by position.
 */
package uts.sdk.modules.DCloudUniMapTencent

import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import calvevo.AeroPath.TestApp
import com.tencent.tencentmap.mapsdk.maps.LatLng
import io.dcloud.uniapp.extapi.ComponentPublicInstance
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private lateinit var page: UniPage
    private lateinit var element: UniMapElementByJs
    private lateinit var map: TencentMapByJs
    private val calls = ArrayList<Any?>()
    /**
     * This is a getter, so each use re-reads the map from the current map view.
     */
    private val sdk get() = map.mapView.map

    @Before
    fun boot() {
        TestApp.start()
        page = TestApp.page()
        element = page.body.appendChild(page.createElement("map", "m1")) as UniMapElementByJs
        map = TencentMapByJs(element.appendChild(page.createElement("native-view")) as UniNativeViewElement)
        element.setMapByJs(map)
        map.startByJs()
        map.mapView.layout(0, 0, 512, 512)
    }

    /**
     * createMapContextByJs returns a numeric handle, with 0 meaning not found. The bridge turns
     * the handle into the context proxy.
     */
    private fun context() = UTSBridge.getJavaScriptClassInstance(createMapContextByJs("m1", null)) as MapContextByJsProxy

    /**
     * Each pair holds the callback's name and its first argument, or null when it got none.
     */
    private fun cb(name: String) = UTSCallback { calls.add(name to it.getOrNull(0)) }

    /**
     * Reads the error code of the i-th recorded pair, which must be a fail callback.
     */
    private fun code(i: Int) = ((calls[i] as Pair<*, *>).second as MapContextFail).errCode

    /**
     * Writes a 4 by 4 PNG under the app's files directory; the "/static/icon.png" paths used below
     * load this file.
     */
    private fun icon() = File(RuntimeEnvironment.getApplication().filesDir, "static/icon.png").also { f ->
        f.parentFile!!.mkdirs()
        FileOutputStream(f).use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun marker(id: Int) = Marker(id, 30.0, 120.0, "/static/icon.png")

    @Test
    fun contextIsFoundOnThePageOrBesideTheComponent() {
        assertTrue(createMapContextByJs("m1", null) > 0)
        assertTrue(createMapContextByJs("m1", ComponentPublicInstance(page, page.body.appendChild(page.createElement("view")))) > 0)
        assertEquals(0, createMapContextByJs("nope", null))
        // A known code such as 500003 passes through getErrcode unchanged, while an unknown 1 maps
        // to 500012.
        assertEquals(listOf<Number>(500003, 500012), listOf(getErrcode(500003), getErrcode(1)))
        assertEquals(LatLng(30.5, 120.25), convertLatlng(LocationObject(30.5, 120.25)))
    }

    @Test
    fun cameraMovesWithinItsLimitsAndReportsTheRegion() {
        map.setCenterByJs(30, 120)
        map.setMinScaleByJs(5)
        map.setMaxScaleByJs(10)
        map.setScaleByJs(15)
        // A requested scale of 15 is clamped to the maximum of 10 set just before.
        assertEquals(10f, map.getScaleByJs())
        map.setRotateByJs(45)
        map.setSkewByJs(30)
        assertEquals(listOf(45f, 30f), listOf(sdk.cameraPosition.bearing, sdk.cameraPosition.tilt))
        val context = context()
        context.getCenterLocationByJs(MapContextGetCenterLocationOptionsJSONObject().also { it.success = cb("center") })
        assertEquals(listOf(30.0, 120.0), ((calls[0] as Pair<*, *>).second as LocationObject).let { listOf(it.latitude, it.longitude) })
        context.getRegionByJs(MapContextGetRegionOptionsJSONObject().also { it.success = cb("region") })
        val region = (calls[1] as Pair<*, *>).second as MapContextGetRegionResult
        // The region must enclose the centre (30, 120): its southwest latitude lies below 30 and
        // its northeast longitude beyond 120.
        assertTrue(region.southwest.latitude.toDouble() < 30 && region.northeast.longitude.toDouble() > 120)

        // For the points (10, 100) and (12, 104), the camera centres on the midpoint longitude
        // 102. The visible region then covers both points.
        context.includePointsByJs(MapContextIncludePointsOptionsJSONObject().also { it.points = _uA(LocationObject(10, 100), LocationObject(12, 104)) })
        assertEquals(LatLng(11.0, 102.0).longitude, sdk.cameraPosition.target.longitude, 1e-9)
        val (sw, ne) = sdk.visibleRegion()
        assertTrue(sw.latitude <= 10 && sw.longitude <= 100 && ne.latitude >= 12 && ne.longitude >= 104)

        calls.clear()
        // Without location permission, moveToLocation fails with 500002.
        context.moveToLocationByJs(MapContextMoveToLocationOptionsJSONObject().also { it.fail = cb("fail") })
        assertEquals(500002, code(0))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)!!
        // Once permission is granted and a last GPS fix at (22, 114) exists, the same call moves
        // the camera there.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).also { it.latitude = 22.0; it.longitude = 114.0 })
        context.moveToLocationByJs(MapContextMoveToLocationOptionsJSONObject().also { it.success = cb("moved") })
        assertEquals(LatLng(22.0, 114.0), sdk.cameraPosition.target)
    }

    @Test
    fun overlaysAreSetAddedMovedAndRemoved() {
        icon()
        map.setMarkersByJs(_uA(MarkerJSONObject().also { it.id = 1; it.latitude = 30; it.longitude = 120; it.iconPath = "/static/icon.png" }))
        map.setPolylineByJs(_uA(PolylineJSONObject().also { it.points = _uA(LocationObject(1, 2), LocationObject(3, 4)) }))
        map.setCircleByJs(_uA(CircleJSONObject().also { it.latitude = 1; it.longitude = 2; it.radius = 50 }))
        map.setPolygonByJs(_uA(PolygonJSONObject().also { it.points = _uA(LocationObject(1, 2)) }))
        map.setControlByJs(_uA(ControlJSONObject().also { it.position = ControlPosition(10, 20, 30, 30); it.iconPath = "/static/icon.png"; it.id = 5; it.clickable = true }))
        // Controls are not overlays, so only four kinds appear in this list, in the order they
        // were set.
        assertEquals(listOf("marker", "polyline", "circle", "polygon"), sdk.overlays.map { it.kind })
        assertTrue(sdk.overlays[0]["icon"] is Bitmap)
        // The clickable control becomes a child view of the map view instead.
        assertEquals(1, map.mapView.childCount)

        val context = context()
        // clear = true drops marker 1 before 2 and 3 are added. Removing 3 then leaves only marker
        // 2.
        context.addMarkersByJs(MapContextAddMarkersOptionsJSONObject().also { it.markers = _uA(marker(2), marker(3)); it.clear = true })
        context.removeMarkersByJs(MapContextRemoveMarkersOptionsJSONObject().also { it.markerIds = _uA(3) })
        assertEquals(listOf<Number>(2), sdk.overlays.filter { it.kind == "marker" }.map { it["id"] as Number })

        context.translateMarkerByJs(MapContextTranslateMarkerOptionsJSONObject().also { it.markerId = 2; it.destination = LocationObject(31, 121); it.duration = 160; it.success = cb("moved") })
        // translateMarker animates over its 160 ms duration, so nothing has been reported yet.
        assertEquals(0, calls.size)
        // Advancing the main looper 160 ms lets the animation finish, which places the marker and
        // records "moved".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160))
        assertEquals(LatLng(31.0, 121.0), sdk.overlays.first { it.kind == "marker" }["position"])
        // No marker 9 exists, so moveAlong fails; this is recorded call 1, with code 500003.
        context.moveAlongByJs(MapContextMoveAlongOptionsJSONObject().also { it.markerId = 9; it.path = _uA(); it.fail = cb("fail") })

        val bounds = Bounds(LocationObject(1, 2), LocationObject(3, 4))
        fun add(id: String, src: String) = context.addGroundOverlayByJs(MapContextAddGroundOverlayOptionsJSONObject().also { it.id = id; it.src = src; it.bounds = bounds; it.zIndex = 2; it.success = cb("added"); it.fail = cb("fail") })
        fun update(id: String) = context.updateGroundOverlayByJs(MapContextUpdateGroundOverlayOptionsJSONObject().also { it.id = id; it.src = "/static/icon.png"; it.bounds = bounds; it.fail = cb("fail") })
        add("g", "/static/icon.png")
        // Adding "g" a second time fails with 500004.
        add("g", "/static/icon.png")
        // The remote source fails with 500006.
        add("h", "https://tiles.example/none.png")
        // Updating the unknown id "x" fails with 500005, while updating "g" succeeds.
        update("x")
        update("g")
        // The update sets no zIndex, so the overlay keeps the 2 it was added with.
        assertEquals(2, sdk.overlays.last()["zIndex"])
        context.removeGroundOverlayByJs(MapContextRemoveGroundOverlayOptionsJSONObject().also { it.id = "g"; it.success = cb("removed") })
        assertEquals(listOf<Any?>("moved", "fail", "added", "fail", "fail", "fail", "removed"), calls.map { (it as Pair<*, *>).first })
        assertEquals(listOf<Number>(500003, 500004, 500006, 500005), listOf(1, 3, 4, 5).map { code(it) })
    }

    @Test
    fun switchesEventsAndLifecycleReachTheMap() {
        map.setThemeByJs("dark")
        map.enable3DByJs(true)
        map.setEnableSatelliteByJs(true)
        map.setEnableTrafficByJs(false)
        assertEquals("dark", sdk.mapStyle)
        assertEquals(mapOf("3d" to true, "satellite" to true, "traffic" to false), sdk.switches)

        val events = ArrayList<String>()
        // Each entry is the event type followed by the detail's type, markerId, controlId or name.
        // With no JSON detail, the safe call yields null and concatenation gives e.g.
        // "updatednull".
        for (type in listOf("updated", "tap", "regionchange", "markertap", "controltap", "poitap", "callouttap")) element.addEventListener(type) { events.add(type + (it as? UTSJSONObject)?.let { d -> d["type"] ?: d["markerId"] ?: d["controlId"] ?: d["name"] ?: "" }) }
        map.setOnMapClickCallbackByJs()
        map.setOnMapRegionChangeByJs()
        map.setOnMapMarkerTapByJs()
        map.setOnMapControlTapByJs()
        map.setOnMapPoiTapByJs()
        map.setOnMapCalloutTapByJs()
        map.setOnMapLoadedCallbackByJs()
        // Idling runs the loaded callback, which produces the first entry, "updatednull".
        TestApp.idle()
        map.setMarkersByJs(_uA(MarkerJSONObject().also { it.id = 7; it.latitude = 1; it.longitude = 2; it.iconPath = "x" }))
        map.setControlByJs(_uA(ControlJSONObject().also { it.position = ControlPosition(0, 0); it.iconPath = "x"; it.id = 5; it.clickable = true }))
        sdk.performClick(LatLng(1.0, 2.0))
        // One drag yields two entries, regionchangebegin and regionchangeend, taken from the
        // detail's type field.
        sdk.performDrag(LatLng(3.0, 4.0))
        sdk.performMarkerClick(sdk.overlays[0])
        // The control is a real child view, so clicking it produces controltap 5.
        map.mapView.getChildAt(0).performClick()
        sdk.performPoiClick("Airfield", LatLng(5.0, 6.0))
        sdk.performInfoWindowClick(sdk.overlays[0])
        map.requestLocationPermissionByJs(UTSCallback { events.add("granted") })
        val request = shadowOf(TestApp.controller.get()).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // Answering the permission request with a granted result (0) runs the callback passed to
        // requestLocationPermissionByJs.
        TestApp.controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).also { it.latitude = 8.0 })
        map.setShowLocationByJs(true)
        map.setOnMapAnchorPointTapByJs()
        element.addEventListener("anchorpointtap") { events.add("anchor" + (it as UTSJSONObject)["latitude"]) }
        // With location shown and a last fix at latitude 8.0, clicking my-location emits
        // anchorpointtap carrying 8.0.
        sdk.performMyLocationClick()
        assertEquals(listOf("updatednull", "tap", "regionchangebegin", "regionchangeend", "markertap7", "controltap5", "poitapAirfield", "callouttap7", "granted", "anchor8.0"), events)

        // Registering this callback is what lets the activity pause reach the map view's
        // lifecycle.
        UTSAndroid.onActivityLifecycle(UTSAcvitiyLifeCycleCallbackByJs(map))
        TestApp.controller.pause()
        assertEquals("paused", map.mapView.lifecycleState)
        map.destroyByJs()
        assertEquals("destroyed", map.mapView.lifecycleState)
        context().getScaleByJs(MapContextGetScaleOptionsJSONObject().also { it.success = cb("scale") })
        // After destroy, a getScale request gets no callback at all.
        assertEquals(0, calls.size)
    }
}
