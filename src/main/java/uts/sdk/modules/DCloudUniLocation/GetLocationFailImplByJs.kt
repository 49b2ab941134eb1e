/*
 * Open subclass that passes errCode unchanged to the GetLocationFailImpl constructor and adds
 * nothing.
 */
package uts.sdk.modules.DCloudUniLocation

open class GetLocationFailImplByJs(errCode: Number) : GetLocationFailImpl(errCode)
