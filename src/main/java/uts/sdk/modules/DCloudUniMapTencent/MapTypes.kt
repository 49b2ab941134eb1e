/*
 * Plain data types passed between the map element and the native map: geometry, map objects, and
 * one options class per asynchronous map operation. Every options class carries optional success,
 * fail and complete callbacks. fail always receives a MapContextFail, and complete receives either
 * the success result or that error. MapContext lists the operations, UniMapElement forwards them
 * to an IInternalMap, and TencentMap implements them.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSArray

open class LocationObject(open var latitude: Number, open var longitude: Number)

/**
 * The map keys markers by id converted to Double, so adding a marker whose id is already present
 * replaces the earlier one. Anchor, callout content and label content reach the native marker, and
 * rotate and alpha default to 0 and 1 there.
 */
open class Marker(
    open var id: Number,
    open var latitude: Number,
    open var longitude: Number,
    open var iconPath: String,
    open var title: String? = null,
    open var rotate: Number? = null,
    open var alpha: Number? = null,
    open var width: Number? = null,
    open var height: Number? = null,
    open var ariaLabel: String? = null,
    open var anchor: Anchor? = null,
    open var callout: MapMarkerCallout? = null,
    open var label: MapMarkerLabel? = null,
    open var clusterId: Number? = null,
    open var customCallout: MapMarkerCallout? = null,
    open var joinCluster: Boolean? = null,
)

/**
 * Each point goes through convertLatlng, and arrowIconPath is read as a local image file; it
 * becomes null when that file cannot be decoded.
 */
open class Polyline(
    open var points: UTSArray<LocationObject>,
    open var color: String? = null,
    open var width: Number? = null,
    open var dottedLine: Boolean? = null,
    open var arrowLine: Boolean? = null,
    open var arrowIconPath: String? = null,
    open var borderColor: String? = null,
    open var borderWidth: Number? = null,
    open var colorList: UTSArray<String>? = null,
)

/**
 * Centre and radius are handed to the map unchanged, and each set call replaces all circles at
 * once.
 */
open class Circle(
    open var latitude: Number,
    open var longitude: Number,
    open var radius: Number,
    open var color: String? = null,
    open var fillColor: String? = null,
    open var strokeWidth: Number? = null,
)

/**
 * A click reports id in a controltap event only when clickable is true and the map has been told
 * to report control taps.
 */
open class Control(
    open var position: ControlPosition,
    open var iconPath: String,
    open var id: Number? = null,
    open var clickable: Boolean? = null,
)

open class Polygon(
    open var points: UTSArray<LocationObject>,
    open var strokeWidth: Number? = null,
    open var strokeColor: String? = null,
    open var fillColor: String? = null,
    open var zIndex: Number? = null,
)

/** Where a control sits over the map, in pixels from its top left. */
open class ControlPosition(
    open var left: Number,
    open var top: Number,
    open var width: Number? = null,
    open var height: Number? = null,
)

/** The point of a marker's icon that sits on its position, as fractions of the icon (0.5, 1 by default). */
open class Anchor(open var x: Number, open var y: Number)

/**
 * Only content is passed to the map, as the marker's callout text.
 */
open class MapMarkerCallout(open var content: String? = null)

open class MapMarkerLabel(open var content: String? = null)

/**
 * The corners of a ground overlay; both go through convertLatlng.
 */
open class Bounds(open var southwest: LocationObject, open var northeast: LocationObject)

/**
 * scale is the camera's zoom level at the moment of the call.
 */
open class MapContextGetScaleResult(open var scale: Number)

open class MapContextGetRegionResult(open var southwest: LocationObject, open var northeast: LocationObject)

/** A map error: the code through getErrcode, its message from MapUniErrors. */
open class MapContextFail(errCode: Number) :
    UniError(UniMapErrorSubject, getErrcode(errCode), MapUniErrors.get(getErrcode(errCode)) ?: "")

/**
 * The map defaults duration to 1000 ms. An empty path leaves the marker where it is but still
 * calls success once that time is up.
 */
open class MapContextMoveAlongOptions(
    open var markerId: Number,
    open var path: UTSArray<LocationObject>,
    open var duration: Number? = null,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((error: MapContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

/**
 * rotate is applied at once, before the move starts; autoRotate true turns the marker toward each
 * step's direction and overrides it.
 */
open class MapContextTranslateMarkerOptions(
    open var markerId: Number,
    open var destination: LocationObject,
    open var autoRotate: Boolean? = null,
    open var rotate: Number? = null,
    open var moveWithRotate: Boolean? = null,
    open var duration: Number? = null,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((error: MapContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

/**
 * id must be new, so a second add with the same id fails. visible, zIndex and opacity default to
 * true, 1 and 1, and an unreadable src fails the call.
 */
open class MapContextAddGroundOverlayOptions(
    open var id: String,
    open var src: String,
    open var bounds: Bounds,
    open var visible: Boolean? = null,
    open var zIndex: Number? = null,
    open var opacity: Number? = null,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((error: MapContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

/** An update carries what an add does. */
typealias MapContextUpdateGroundOverlayOptions = MapContextAddGroundOverlayOptions

/**
 * The call fails when no overlay has this id.
 */
open class MapContextRemoveGroundOverlayOptions(
    open var id: String,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((error: MapContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

open class MapContextGetCenterLocationOptions(
    open var success: ((res: LocationObject) -> Unit)? = null,
    open var fail: ((error: MapContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

/**
 * With clear false the markers merge into those already shown, replacing any that share an id;
 * clear true removes every marker first.
 */
open class MapContextAddMarkersOptions(
    open var markers: UTSArray<Marker>,
    open var clear: Boolean = false,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((error: MapContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

/**
 * Ids with no marker are skipped, and success follows regardless.
 */
open class MapContextRemoveMarkersOptions(
    open var markerIds: UTSArray<Number>,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((error: MapContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

open class MapContextGetScaleOptions(
    open var success: ((res: MapContextGetScaleResult) -> Unit)? = null,
    open var fail: ((error: MapContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

/**
 * The given point is used only when both latitude and longitude are set; otherwise the map moves
 * to the device's last known location.
 */
open class MapContextMoveToLocationOptions(
    open var latitude: Number? = null,
    open var longitude: Number? = null,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((error: MapContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

open class MapContextGetRegionOptions(
    open var success: ((res: MapContextGetRegionResult) -> Unit)? = null,
    open var fail: ((error: MapContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

/**
 * The camera is fitted to these points.
 */
open class MapContextIncludePointsOptions(
    open var points: UTSArray<LocationObject>,
    open var success: ((res: Any?) -> Unit)? = null,
    open var fail: ((error: MapContextFail) -> Unit)? = null,
    open var complete: ((res: Any?) -> Unit)? = null,
)

/** The twelve operations of a map context. */
interface MapContext {
    fun moveAlong(options: MapContextMoveAlongOptions)
    fun translateMarker(options: MapContextTranslateMarkerOptions)
    fun addGroundOverlay(options: MapContextAddGroundOverlayOptions)
    fun updateGroundOverlay(options: MapContextUpdateGroundOverlayOptions)
    fun removeGroundOverlay(options: MapContextRemoveGroundOverlayOptions)
    fun getCenterLocation(options: MapContextGetCenterLocationOptions)
    fun addMarkers(options: MapContextAddMarkersOptions)
    fun removeMarkers(options: MapContextRemoveMarkersOptions)
    fun getScale(options: MapContextGetScaleOptions)
    fun moveToLocation(options: MapContextMoveToLocationOptions)
    fun getRegion(options: MapContextGetRegionOptions)
    fun includePoints(options: MapContextIncludePointsOptions)
}

/** What the map element drives: the native map that JS hands it. */
interface IInternalMap : MapContext
