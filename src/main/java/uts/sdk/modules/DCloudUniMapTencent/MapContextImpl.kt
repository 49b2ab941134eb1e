/*
 * Implements MapContext by forwarding each call to a UniMapElement held only through a
 * WeakReference, so the context does not keep the element alive. Every method reads the reference
 * afresh and passes the options object through unchanged. If the element has been collected, the
 * call is dropped silently. No fail or complete callback in the options is invoked then, so script
 * callers get no answer at all.
 */
package uts.sdk.modules.DCloudUniMapTencent

import java.lang.ref.WeakReference

class MapContextImpl(mapElement: UniMapElement) : MapContext {
    /**
     * Weak so that a context kept longer than its element, for example one held by script code,
     * does not pin the element in memory.
     */
    private val mapElement: WeakReference<UniMapElement>;

    init{
        this.mapElement = WeakReference(mapElement);
    }

    override fun moveAlong(options: MapContextMoveAlongOptions){
        // get() is read once into a local so that the null check and the call see the same object;
        // reading the reference twice could yield null the second time.
        val map = this.mapElement.get();
        if(map != null){
            map.moveAlong(options);
        }
    }
    override fun translateMarker(options: MapContextTranslateMarkerOptions){
        val map = this.mapElement.get();
        if(map != null){
            map.translateMarker(options);
        }
    }
    override fun addGroundOverlay(options: MapContextAddGroundOverlayOptions){
        val map = this.mapElement.get();
        if(map != null){
            map.addGroundOverlay(options);
        }
    }
    override fun updateGroundOverlay(options: MapContextUpdateGroundOverlayOptions){
        val map = this.mapElement.get();
        if(map != null){
            map.updateGroundOverlay(options);
        }
    }
    override fun removeGroundOverlay(options: MapContextRemoveGroundOverlayOptions){
        val map = this.mapElement.get();
        if(map != null){
            map.removeGroundOverlay(options);
        }
    }
    override fun getCenterLocation(options: MapContextGetCenterLocationOptions){
        val map = this.mapElement.get();
        if(map != null){
            map.getCenterLocation(options);
        }
    }
    override fun addMarkers(options: MapContextAddMarkersOptions){
        val map = this.mapElement.get();
        if(map != null){
            map.addMarkers(options);
        }
    }
    override fun removeMarkers(options: MapContextRemoveMarkersOptions){
        val map = this.mapElement.get();
        if(map != null){
            map.removeMarkers(options);
        }
    }
    override fun getScale(options: MapContextGetScaleOptions){
        val map = this.mapElement.get();
        if(map != null){
            map.getScale(options);
        }
    }

    override fun moveToLocation(options: MapContextMoveToLocationOptions){
        val map = this.mapElement.get();
        if(map != null){
            map.moveToLocation(options);
        }
    }

    override fun getRegion(options: MapContextGetRegionOptions){
        val map = this.mapElement.get();
        if(map != null){
            map.getRegion(options);
        }
    }

    override fun includePoints(options: MapContextIncludePointsOptions){
        val map = this.mapElement.get();
        if(map != null){
            map.includePoints(options);
        }
    }

}
