package uts.sdk.modules.DCloudUniMapTencent.latlng

/**
 * A point on the map in degrees: the map SDK's own.
 */
typealias LatLng = com.tencent.tencentmap.mapsdk.maps.LatLng
