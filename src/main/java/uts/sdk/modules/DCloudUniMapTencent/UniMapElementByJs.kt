/*
 * Exposes the map operations inherited from UniMapElement to JS callers through methods that take
 * JSON-object option types. Each method copies the option fields into the matching typed options
 * object and calls the inherited method. Results go back through success, fail and complete
 * lambdas, which call the JS callbacks when they are set. setMapByJs is the only method here that
 * writes state, and that state is the inherited map property.
 */
package uts.sdk.modules.DCloudUniMapTencent

open class UniMapElementByJs : UniMapElement() {
    // 以下仅为了转换JS类型
    fun setMapByJs(map: IInternalMap) {
        // The other ByJs methods never set this property, so any map they need must be assigned
        // here or by the base class.
        this.map = map
    }
    fun moveAlongByJs(options: MapContextMoveAlongOptionsJSONObject) {
        // Path and duration are copied unchanged, and no check or default is applied here. Each
        // callback lambda is non-null, so moveAlong always receives callbacks. When a JS callback
        // is null, the safe call makes that lambda do nothing.
        this.moveAlong(MapContextMoveAlongOptions(
            markerId = options.markerId,
            path = options.path,
            duration = options.duration,
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
    fun translateMarkerByJs(options: MapContextTranslateMarkerOptionsJSONObject) {
        // All six animation fields are passed through as they are. A JS caller that leaves out
        // rotate or autoRotate passes whatever value the JSON object holds, not a default chosen
        // here.
        this.translateMarker(MapContextTranslateMarkerOptions(
            markerId = options.markerId,
            destination = options.destination,
            autoRotate = options.autoRotate,
            rotate = options.rotate,
            moveWithRotate = options.moveWithRotate,
            duration = options.duration,
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
    fun addGroundOverlayByJs(options: MapContextAddGroundOverlayOptionsJSONObject) {
        // Any image source, bounds, visibility, zIndex and opacity supplied are forwarded to
        // addGroundOverlay unchanged.
        this.addGroundOverlay(MapContextAddGroundOverlayOptions(
            id = options.id,
            src = options.src,
            bounds = options.bounds,
            visible = options.visible,
            zIndex = options.zIndex,
            opacity = options.opacity,
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
    fun updateGroundOverlayByJs(options: MapContextUpdateGroundOverlayOptionsJSONObject) {
        // Uses the same field set as the add wrapper, so an update forwards every field, not only
        // the ones that changed.
        this.updateGroundOverlay(MapContextUpdateGroundOverlayOptions(
            id = options.id,
            src = options.src,
            bounds = options.bounds,
            visible = options.visible,
            zIndex = options.zIndex,
            opacity = options.opacity,
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
    fun removeGroundOverlayByJs(options: MapContextRemoveGroundOverlayOptionsJSONObject) {
        // Only the overlay id is forwarded, along with the three callback lambdas.
        this.removeGroundOverlay(MapContextRemoveGroundOverlayOptions(
            id = options.id,
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
    fun getCenterLocationByJs(options: MapContextGetCenterLocationOptionsJSONObject) {
        // Takes no input fields, so the only data that flows back is the result object given to
        // success or complete.
        this.getCenterLocation(MapContextGetCenterLocationOptions(
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
    fun addMarkersByJs(options: MapContextAddMarkersOptionsJSONObject) {
        // The clear flag is forwarded along with the markers list, and this method does not
        // interpret either one.
        this.addMarkers(MapContextAddMarkersOptions(
            markers = options.markers,
            clear = options.clear,
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
    fun removeMarkersByJs(options: MapContextRemoveMarkersOptionsJSONObject) {
        // The list of marker ids is passed through as given, whether it is empty or contains
        // duplicates.
        this.removeMarkers(MapContextRemoveMarkersOptions(
            markerIds = options.markerIds,
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
    fun getScaleByJs(options: MapContextGetScaleOptionsJSONObject) {
        // Like the other query wrappers, this returns nothing directly, and the result arrives
        // only through the callbacks.
        this.getScale(MapContextGetScaleOptions(
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
    fun moveToLocationByJs(options: MapContextMoveToLocationOptionsJSONObject) {
        // Latitude and longitude are copied as they are, and this method performs no range check
        // on them.
        this.moveToLocation(MapContextMoveToLocationOptions(
            latitude = options.latitude,
            longitude = options.longitude,
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
    fun getRegionByJs(options: MapContextGetRegionOptionsJSONObject) {
        // The callbacks are wrapped in the same way as in getCenterLocationByJs and getScaleByJs.
        this.getRegion(MapContextGetRegionOptions(
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
    fun includePointsByJs(options: MapContextIncludePointsOptionsJSONObject) {
        // The points collection is handed over unchanged, so its element type must match what
        // MapContextIncludePointsOptions expects.
        this.includePoints(MapContextIncludePointsOptions(
            points = options.points,
            success = { res -> options.success?.invoke(res) },
            fail = { err -> options.fail?.invoke(err) },
            complete = { res -> options.complete?.invoke(res) },
        ))
    }
}
