/*
 * Exposes the twelve map context operations and forwards each one to whatever IInternalMap has
 * been assigned to map. Until one is set, or after it is cleared, a call does nothing and none of
 * its success, fail or complete callbacks run.
 */
package uts.sdk.modules.DCloudUniMapTencent

import io.dcloud.uniappxv.runtime.UniElement
import io.dcloud.uniappxv.runtime.UniElementRegister

/**
 * The map element: each context operation goes to the map that JS hands it, and is dropped without one.
 */
open class UniMapElement : UniElement() {
    /**
     * Assigned from outside this class; every operation reads it at call time.
     */
    open var map: IInternalMap? = null

    open fun moveAlong(options: MapContextMoveAlongOptions) { map?.moveAlong(options) }
    open fun translateMarker(options: MapContextTranslateMarkerOptions) { map?.translateMarker(options) }
    open fun addGroundOverlay(options: MapContextAddGroundOverlayOptions) { map?.addGroundOverlay(options) }
    open fun updateGroundOverlay(options: MapContextUpdateGroundOverlayOptions) { map?.updateGroundOverlay(options) }
    open fun removeGroundOverlay(options: MapContextRemoveGroundOverlayOptions) { map?.removeGroundOverlay(options) }
    open fun getCenterLocation(options: MapContextGetCenterLocationOptions) { map?.getCenterLocation(options) }
    open fun addMarkers(options: MapContextAddMarkersOptions) { map?.addMarkers(options) }
    open fun removeMarkers(options: MapContextRemoveMarkersOptions) { map?.removeMarkers(options) }
    open fun getScale(options: MapContextGetScaleOptions) { map?.getScale(options) }
    open fun moveToLocation(options: MapContextMoveToLocationOptions) { map?.moveToLocation(options) }
    open fun getRegion(options: MapContextGetRegionOptions) { map?.getRegion(options) }
    open fun includePoints(options: MapContextIncludePointsOptions) { map?.includePoints(options) }
}

/**
 * Registers the map tag with UniMapElementByJs as its element class.
 */
class UniMapElementRegister : UniElementRegister("map", UniMapElementByJs::class.java)
