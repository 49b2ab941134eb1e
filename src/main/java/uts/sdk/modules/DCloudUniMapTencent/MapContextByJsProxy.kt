/*
 * Adapts calls coming from script code, whose options arrive as UTSJSONObject subclasses, onto the
 * typed MapContext held in __instance. Each ByJs method copies the plain fields from the
 * JSON-backed options into the matching typed options object. It wraps every callback in a lambda
 * that forwards to the script callback with ?.invoke, so an unset success, fail or complete is
 * skipped instead of throwing. The proxy does no work of its own and returns the delegate's Unit
 * result.
 */
package uts.sdk.modules.DCloudUniMapTencent

class MapContextByJsProxy (ins: MapContext){

  /**
   * Assigned in init from the constructor argument, so it is set before any method can run; being
   * a var, reassigning it redirects every later call to another context.
   */
  lateinit var __instance : MapContext

  init {
    this.__instance = ins
  }
  fun moveAlongByJs(options: MapContextMoveAlongOptionsJSONObject ) {
    // The typed options always receive a function for each callback, even when the script left one
    // null; the script callback fires only if it was set, and data passes through untouched.
    return this.__instance.moveAlong(MapContextMoveAlongOptions(
      markerId = options.markerId,
      path = options.path,
      duration = options.duration,
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }

  /**
   * All six movement fields are copied as-is, with no validation or defaults applied here, so
   * whatever the JSON object holds reaches translateMarker.
   */
  fun translateMarkerByJs(options: MapContextTranslateMarkerOptionsJSONObject ) {
    return this.__instance.translateMarker(MapContextTranslateMarkerOptions(
      markerId = options.markerId,
      destination = options.destination,
      autoRotate = options.autoRotate,
      rotate = options.rotate,
      moveWithRotate = options.moveWithRotate,
      duration = options.duration,
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }

  /**
   * Add and update copy the same six fields; the difference in behaviour lies entirely in which
   * MapContext method receives them.
   */
  fun addGroundOverlayByJs(options: MapContextAddGroundOverlayOptionsJSONObject ) {
    return this.__instance.addGroundOverlay(MapContextAddGroundOverlayOptions(
      id = options.id,
      src = options.src,
      bounds = options.bounds,
      visible = options.visible,
      zIndex = options.zIndex,
      opacity = options.opacity,
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }

  fun updateGroundOverlayByJs(options: MapContextUpdateGroundOverlayOptionsJSONObject ) {
    return this.__instance.updateGroundOverlay(MapContextUpdateGroundOverlayOptions(
      id = options.id,
      src = options.src,
      bounds = options.bounds,
      visible = options.visible,
      zIndex = options.zIndex,
      opacity = options.opacity,
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }

  /**
   * Only id is forwarded to pick the overlay to remove.
   */
  fun removeGroundOverlayByJs(options: MapContextRemoveGroundOverlayOptionsJSONObject ) {
    return this.__instance.removeGroundOverlay(MapContextRemoveGroundOverlayOptions(
      id = options.id,
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }

  /**
   * Query methods like this one copy no input fields, so the result reaches the script only as the
   * data argument of success.
   */
  fun getCenterLocationByJs(options: MapContextGetCenterLocationOptionsJSONObject ) {
    return this.__instance.getCenterLocation(MapContextGetCenterLocationOptions(
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }

  /**
   * clear is forwarded unchanged; whether existing markers are dropped first is left to the
   * MapContext implementation.
   */
  fun addMarkersByJs(options: MapContextAddMarkersOptionsJSONObject ) {
    return this.__instance.addMarkers(MapContextAddMarkersOptions(
      markers = options.markers,
      clear = options.clear,
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }

  /**
   * markerIds is passed through as given, with no check for an empty list or duplicate ids.
   */
  fun removeMarkersByJs(options: MapContextRemoveMarkersOptionsJSONObject ) {
    return this.__instance.removeMarkers(MapContextRemoveMarkersOptions(
      markerIds = options.markerIds,
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }

  /**
   * Like the other queries, the scale comes back only through the success callback's data.
   */
  fun getScaleByJs(options: MapContextGetScaleOptionsJSONObject ) {
    return this.__instance.getScale(MapContextGetScaleOptions(
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }

  /**
   * latitude and longitude are copied without range checks.
   */
  fun moveToLocationByJs(options: MapContextMoveToLocationOptionsJSONObject ) {
    return this.__instance.moveToLocation(MapContextMoveToLocationOptions(
      latitude = options.latitude,
      longitude = options.longitude,
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }

  /**
   * The visible region is reported only through the success data.
   */
  fun getRegionByJs(options: MapContextGetRegionOptionsJSONObject ) {
    return this.__instance.getRegion(MapContextGetRegionOptions(
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }

  /**
   * points is a lateinit property on the JSON options, so reading it here throws if the script
   * never set it.
   */
  fun includePointsByJs(options: MapContextIncludePointsOptionsJSONObject ) {
    return this.__instance.includePoints(MapContextIncludePointsOptions(
      points = options.points,
      success = {data ->
        options.success?.invoke(data)
      },
      fail = {error ->
        options.fail?.invoke(error)
      },
      complete = {result ->
        options.complete?.invoke(result)
      }
    ))
  }
}
