/*
 * Declares the JS config shape that startCurrentWifiTelemetryByJs copies into
 * NativeTelemetryConfig.
 */
package uts.sdk.modules.aeropathControllerTelemetry

import io.dcloud.uts.UTSJSONObject

open class NativeTelemetryConfigJSONObject : UTSJSONObject() {
  open lateinit var remoteIp: String
  open lateinit var remotePort: Number
  open lateinit var localPort: Number
}
