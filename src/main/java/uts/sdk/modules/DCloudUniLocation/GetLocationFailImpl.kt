package uts.sdk.modules.DCloudUniLocation

import io.dcloud.uniapp.UniError

/**
 * The error that getLocation's fail callback receives, carrying the code it failed with.
 */
open class GetLocationFailImpl(errCode: Number) : UniError("uni-getLocation", errCode, "getLocation:fail")
