/*
 * Runs a UDP telemetry session over the phone's current Wi-Fi network and keeps the session state
 * in top-level variables. startCurrentWifiTelemetry checks the permission and the active network,
 * records the SSID and addresses, takes a multicast lock, and then starts UdpReceiverNative. Its
 * callback turns receiver events into NativeTelemetryEvent objects and delivers them on the main
 * dispatcher. clearResources ends the session: it runs before every start and on disconnect, and
 * the `active` flag makes late receiver callbacks drop out. The ByJs functions expose the
 * promise-returning values as Deferred results.
 */
package uts.sdk.modules.aeropathControllerTelemetry

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.RouteInfo
import android.net.wifi.WifiManager

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.Uint8Array
import io.dcloud.uts.clearInterval
import io.dcloud.uts.compareTo
import io.dcloud.uts.inc
import io.dcloud.uts.plus
import io.dcloud.uts.setInterval
import io.dcloud.uts.toDeferred

import kotlinx.coroutines.Deferred

/**
 * Non-null only between a successful acquireMulticastLock and the next releaseMulticastLock.
 */
var multicastLock: WifiManager.MulticastLock? = null
/**
 * Receiver callbacks are ignored while this is false, so clearing it cuts off events from a
 * stopped session.
 */
var active: Boolean = false
/**
 * Unlike the two IP fields, clearResources does not reset this field; each successful start
 * overwrites it.
 */
var activeSsid: String = ""
var activeLocalIp: String = ""
var activeGatewayIp: String = ""

fun getWifiManager(): WifiManager? {
  val context = UTSAndroid.getAppContext()
  if (context == null) return null
  return context.getSystemService(Context.WIFI_SERVICE) as WifiManager
}

fun hasWifiPermission(): Boolean {
  return WifiPermissionNative.hasWifiPermission()
}

/**
 * Resolves true at once if the permission is already held. It resolves false if the request cannot
 * be made or the permission is not granted in time. It never rejects.
 */
val requestControllerWifiPermission: () -> UTSPromise<Boolean> = fun(): UTSPromise<Boolean> {
  if (hasWifiPermission()) return UTSPromise.resolve(true)
  return UTSPromise(fun(resolve: (value: Boolean) -> Unit, reject: (reason: Any?) -> Unit) {
    val requested = WifiPermissionNative.requestWifiPermission()
    if (!requested) {
      resolve(false)
      return
    }
    // elapsed grows by 250 per tick, so the 80th tick without a grant reaches 20000 and resolves
    // false.
    var elapsed: Number = 0
    var timer: Number = 0
    // Poll every 250 ms until the permission is granted or 20 s have passed
    timer = setInterval(fun() {
      if (hasWifiPermission()) {
        clearInterval(timer)
        resolve(true)
        return
      }
      elapsed = elapsed + 250
      if (elapsed >= 20000) {
        clearInterval(timer)
        resolve(false)
      }
    }, 250)
  })
}

/**
 * Strips one pair of surrounding quotes, so "\"Drone\"" becomes Drone. A null SSID or the
 * unknown-SSID placeholder gives "".
 */
fun currentWifiSsid(manager: WifiManager): String {
  val raw: String? = manager.getConnectionInfo().getSSID()
  if (raw == null || raw == "<unknown ssid>") return ""
  var ssid = raw.trim()
  if (ssid.length >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
    ssid = ssid.substring(1, ssid.length - 1)
  }
  return ssid
}

val getCurrentWifiSsid: () -> UTSPromise<String> = fun(): UTSPromise<String> {
  if (!hasWifiPermission()) return UTSPromise.resolve("")
  val manager = getWifiManager()
  return UTSPromise.resolve(
    if (manager == null) "" else currentWifiSsid(manager),
  )
}

fun releaseMulticastLock() {
  val lock = multicastLock
  // The field is cleared before release, so a release that throws still leaves no lock recorded;
  // errors are swallowed.
  multicastLock = null
  if (lock == null) return
  try {
    if (lock.isHeld()) {
      lock.release()
    }
  } catch (_: Throwable) {
  }
}

fun acquireMulticastLock(): Boolean {
  // Calling again while a lock is held returns true without acquiring a second one.
  if (multicastLock != null) return true
  val manager = getWifiManager()
  if (manager == null) return false
  try {
    val lock = manager.createMulticastLock("AeroPath-Mavlink")
    // With reference counting off, the single release in releaseMulticastLock frees the lock.
    lock.setReferenceCounted(false)
    lock.acquire()
    multicastLock = lock
    return true
  } catch (_: Throwable) {
    return false
  }
}

fun clearResources() {
  // The flag drops before the receiver stops, so any callback fired during stop is ignored.
  active = false
  UdpReceiverNative.stop()
  releaseMulticastLock()
  activeLocalIp = ""
  activeGatewayIp = ""
}

/**
 * Takes the first IPv4 default-route gateway that is not the wildcard address, then the first
 * non-loopback IPv4 link address. The ':' test excludes IPv6. If nothing matches, the fields keep
 * their values, which clearResources has already emptied.
 */
fun readAddresses(properties: LinkProperties?) {
  if (properties == null) return
  val routes = UTSArray.fromNative<RouteInfo>(properties.getRoutes())
  var index: Number = 0
  while (index < routes.length) {
    val gateway = routes[index].getGateway()
    if (routes[index].isDefaultRoute() && gateway != null && !gateway.isAnyLocalAddress()) {
      val address: String? = gateway.getHostAddress()
      if (address != null && address.indexOf(":") < 0) {
        activeGatewayIp = address
        break
      }
    }
    index++
  }
  val addresses = UTSArray.fromNative<LinkAddress>(
    properties.getLinkAddresses(),
  )
  index = 0
  while (index < addresses.length) {
    val address = addresses[index].getAddress()
    val host: String? = address?.getHostAddress()
    if (host != null && host.indexOf(":") < 0 && host != "127.0.0.1") {
      activeLocalIp = host
      break
    }
    index++
  }
}

fun emit(
  listener: (event: NativeTelemetryEvent) -> Unit,
  type: String,
  message: String,
  bytes: Uint8Array?,
  localPort: Number = 0,
  remoteHost: String = "",
  remotePort: Number = 0,
) {
  // SSID and IPs are read when the event is built, not when the listener runs asynchronously on
  // the main dispatcher.
  val event = NativeTelemetryEvent(
    type,
    message,
    bytes,
    "UDP",
    localPort,
    remoteHost,
    remotePort,
    activeSsid,
    activeLocalIp,
    activeGatewayIp,
  )
  UTSAndroid.getDispatcher("main").async(fun(_) {
    listener(event)
  }, null)
}

/**
 * Copies each number into a new Uint8Array of the same length.
 */
fun toUint8Array(values: UTSArray<Number>): Uint8Array {
  val result = Uint8Array(values.length)
  var index: Number = 0
  while (index < values.length) {
    result[index] = values[index]
    index++
  }
  return result
}

val disconnectControllerTelemetry: () -> Unit = fun() {
  clearResources()
}

fun startCurrentWifiTelemetry(
  config: NativeTelemetryConfig,
  listener: (event: NativeTelemetryEvent) -> Unit,
): UTSPromise<Unit> {
  if (!hasWifiPermission()) {
    return UTSPromise.reject(UTSError("请先允许附近 Wi-Fi 或定位权限")) as UTSPromise<Unit>
  }
  // Stops any previous session first, so it is torn down even if this start then fails.
  clearResources()
  val activity = UTSAndroid.getUniActivity()
  if (activity == null) {
    return UTSPromise.reject(UTSError("无法获取 Android 页面上下文")) as UTSPromise<Unit>
  }
  val connectivity = activity.getSystemService(
    Context.CONNECTIVITY_SERVICE,
  ) as ConnectivityManager
  val network = connectivity.getActiveNetwork()
  val capabilities =
    if (network == null) null else connectivity.getNetworkCapabilities(network)
  val wifiManager = getWifiManager()
  // Requires Wi-Fi transport and a non-empty SSID; a placeholder SSID counts as no Wi-Fi.
  if (
    network == null ||
    capabilities == null ||
    !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
    (wifiManager == null || currentWifiSsid(wifiManager) == "")
  ) {
    return UTSPromise.reject(UTSError("请先在手机系统中连接设备 Wi-Fi")) as UTSPromise<Unit>
  }
  // Set before the receiver starts, so its first callbacks pass the `active` check.
  active = true
  activeSsid = currentWifiSsid(wifiManager)
  readAddresses(connectivity.getLinkProperties(network))
  if (!acquireMulticastLock()) {
    // Undoes the flag and the addresses recorded above before rejecting.
    clearResources()
    return UTSPromise.reject(UTSError("无法启用 Wi-Fi 组播接收")) as UTSPromise<Unit>
  }
  StatusTextTtsNative.warmUp()
  emit(listener, "wifi-connected", "已使用手机系统当前 Wi-Fi 启动 UDP 监听", null)
  // Port numbers from the config are converted to Int for the native receiver.
  UdpReceiverNative.start(
    network,
    config.localPort.toInt(),
    config.remoteIp,
    config.remotePort.toInt(),
    fun(event: UdpReceiverEvent) {
      // Events that arrive after a disconnect or restart are dropped.
      if (!active) return
      if (event.type == "listening") {
        emit(
          listener,
          "listening",
          event.message,
          null,
          event.localPort.toInt(),
          event.remoteHost,
          event.remotePort.toInt(),
        )
      } else if (event.type == "packet" && event.bytes != null) {
        // The native bytes pass through a UTSArray<Number> into a fresh Uint8Array.
        emit(
          listener,
          "packet",
          event.message,
          toUint8Array(UTSArray.fromNative<Number>(event.bytes!!)),
          event.localPort.toInt(),
          event.remoteHost,
          event.remotePort.toInt(),
        )
      } else if (event.type == "error") {
        // Error events pass only the local port; the remote fields keep their defaults.
        emit(listener, "error", event.message, null, event.localPort.toInt())
      }
    },
  )
  // Resolves as soon as the receiver start has been requested; listening and error results arrive
  // later through the listener.
  return UTSPromise.resolve()
}

/**
 * Copies the bytes into a UTSArray<Number> for the native sender. Anything thrown during the copy
 * or the send rejects the promise.
 */
val sendControllerTelemetry: (bytes: Uint8Array) -> UTSPromise<Unit> = fun(bytes: Uint8Array): UTSPromise<Unit> {
  return UTSPromise(fun(resolve: (value: Unit) -> Unit, reject: (reason: Any?) -> Unit) {
    try {
      val payload: UTSArray<Number> = UTSArray()
      var index: Number = 0
      while (index < bytes.length) {
        payload.push(bytes[index])
        index++
      }
      UdpReceiverNative.send(payload)
      resolve(Unit)
    } catch (error: Throwable) {
      reject(error)
    }
  })
}

val speakStatusText: (text: String, priority: Number) -> Unit = fun(text: String, priority: Number) {
  // A fractional priority is truncated by toInt.
  StatusTextTtsNative.speak(text, priority.toInt())
}

suspend fun requestControllerWifiPermissionByJs(): Deferred<Boolean> {
  return requestControllerWifiPermission().toDeferred()
}

suspend fun getCurrentWifiSsidByJs(): Deferred<String> {
  return getCurrentWifiSsid().toDeferred()
}

fun disconnectControllerTelemetryByJs() {
  disconnectControllerTelemetry()
}

suspend fun startCurrentWifiTelemetryByJs(config: NativeTelemetryConfigJSONObject, listener: UTSCallback): Deferred<Unit> {
  // Constructor order is remoteIp, remotePort, localPort.
  val nativeConfig = NativeTelemetryConfig(config.remoteIp, config.remotePort, config.localPort)
  // Reuse the wrapper already bound to this JS callback
  val handler = if (listener.fnJS != null) {
    listener.fnJS
  } else {
    listener.fnJS = fun(event: NativeTelemetryEvent) {
      listener.invoke(event)
    }
    listener.fnJS
  }
  return startCurrentWifiTelemetry(nativeConfig, handler as (event: NativeTelemetryEvent) -> Unit).toDeferred()
}

suspend fun sendControllerTelemetryByJs(bytes: Uint8Array): Deferred<Unit> {
  return sendControllerTelemetry(bytes).toDeferred()
}

fun speakStatusTextByJs(text: String, priority: Number) {
  speakStatusText(text, priority)
}
