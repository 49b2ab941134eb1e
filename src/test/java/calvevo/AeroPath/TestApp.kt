/*
 * Test helpers over Robolectric. start and page boot the host and open a page, and idle drains the
 * main looper. camera builds a camera element with the permission granted. grantWifi and joinWifi
 * give the phone the Wi-Fi permissions and a connected Wi-Fi network. All of them write shared
 * static state, so tests call start first.
 */
package calvevo.AeroPath

import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.RouteInfo
import android.net.wifi.WifiManager
import android.os.Looper
import io.dcloud.uniapp.UniAppActivity
import io.dcloud.uniapp.UniAppHost
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uniappxv.runtime.UniPage
import uts.sdk.modules.DCloudUniCamera.CameraInstanceByJs
import uts.sdk.modules.DCloudUniCamera.UniCameraElementByJs
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import uts.sdk.modules.aeropathControllerTelemetry.WifiPermissionNative
import java.net.InetAddress

/** Boots the app as the runtime does (its activity, then the host's start) on an empty page stack. */
object TestApp {
    lateinit var controller: ActivityController<UniAppActivity>

    fun start(): UniAppActivity {
        // Host pages persist across tests in the same process; clearing them makes each test's
        // page the only one.
        UniAppHost.pages.clear()
        // setup drives the activity through create, start and resume, so it is visible when start
        // returns.
        controller = Robolectric.buildActivity(UniAppActivity::class.java).setup()
        return controller.get()
    }

    fun page(): UniPage = UniAppHost.openPage()

    /**
     * Runs everything already posted to the main looper, such as queued events and camera
     * callbacks, without advancing the clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A camera element holding the camera's native view, with the camera permission granted; not started. */
    fun camera(page: UniPage): Pair<UniCameraElementByJs, CameraInstanceByJs> {
        // Granted before the element exists, so starting the camera finds the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        val element = page.body.appendChild(page.createElement("camera")) as UniCameraElementByJs
        // The native view uses the same id as CAMERA_VIEW_ID in CameraTest.
        val instance = CameraInstanceByJs(element.appendChild(page.createElement("native-view", "uni-camera-bW5hdGl2ZS1jYW1lcmE=")) as UniNativeViewElement)
        element.setCameraByJs(instance)
        return element to instance
    }

    /**
     * Grants exactly the list that WifiPermissionNative checks for this SDK level.
     */
    fun grantWifi() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*WifiPermissionNative.permissions().toTypedArray())

    /**
     * Puts the phone on a Wi-Fi network named ssid (none: the name is unknown), with an IPv6 and an IPv4
     * default route and a loopback, an IPv6 and an IPv4 address.
     */
    fun joinWifi(ssid: String?) {
        val app = RuntimeEnvironment.getApplication()
        val info = ShadowWifiInfo.newInstance()
        // With no name given, the WifiInfo keeps its default SSID.
        if (ssid != null) shadowOf(info).setSSID(ssid)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
        )
        // This is the network the shadow now reports as active; the capabilities and link
        // properties below attach to it.
        val network = manager.activeNetwork!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        connectivity.setNetworkCapabilities(network, capabilities)
        val properties = LinkProperties()
        // A RouteInfo built from a gateway alone is a default route through that gateway.
        properties.addRoute(RouteInfo(InetAddress.getByName("fe80::1")))
        properties.addRoute(RouteInfo(InetAddress.getByName("192.168.4.1")))
        properties.addLinkAddress(LinkAddress("127.0.0.1/8"))
        properties.addLinkAddress(LinkAddress("fe80::2/64"))
        properties.addLinkAddress(LinkAddress("192.168.4.2/24"))
        connectivity.setLinkProperties(network, properties)
    }
}
