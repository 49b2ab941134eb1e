package uts.sdk.modules.aeropathControllerTelemetry

import io.dcloud.uts.Uint8Array

/**
 * Where telemetry goes and where it is heard: the drone at remoteIp:remotePort, this phone on localPort.
 */
open class NativeTelemetryConfig(
    open var remoteIp: String,
    open var remotePort: Number,
    open var localPort: Number,
)

/**
 * What the JS listener receives: `wifi-connected`, `listening`, `packet` (with its bytes) or `error`, with
 * the link it concerns.
 */
open class NativeTelemetryEvent(
    open var type: String,
    open var message: String,
    open var bytes: Uint8Array?,
    open var transport: String,
    open var localPort: Number,
    open var remoteHost: String,
    open var remotePort: Number,
    open var ssid: String,
    open var localIp: String,
    open var gatewayIp: String,
)

/**
 * What the UDP receiver reports from its thread: `listening`, `packet` (bytes 0..255, sender host and
 * port) or `error`.
 */
open class UdpReceiverEvent(
    open var type: String,
    open var message: String,
    open var bytes: List<Number>?,
    open var localPort: Number,
    open var remoteHost: String,
    open var remotePort: Number,
)
