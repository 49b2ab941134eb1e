/*
 * Drives the controller-telemetry module under Robolectric through the calls a JS page would make:
 * starting UDP telemetry on the current Wi-Fi, sending bytes, speaking status text, reading the
 * SSID and asking for permissions. A loopback DatagramSocket plays the remote device. One listener
 * collects every event the module raises into a list, and awaitEvent scans that list while
 * draining the main looper. Each test begins with a fresh activity from TestApp.start and ends
 * with a disconnect, so no socket or lock outlives its test.
 */
package uts.sdk.modules.aeropathControllerTelemetry

import android.app.Activity
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Looper
import calvevo.AeroPath.TestApp
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.Uint8Array
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import uts.sdk.modules.aeropathRuntimePermission.hasRuntimePermissionsByJs
import uts.sdk.modules.aeropathRuntimePermission.requestRuntimePermissionsByJs

@RunWith(RobolectricTestRunner::class)
class TelemetryTest {
    private lateinit var activity: Activity
    /**
     * Events in arrival order. The listener only ever appends, so a test that must see only new
     * events clears the list first, as the disconnect check does.
     */
    private val events = ArrayList<NativeTelemetryEvent>()
    private val listener = UTSCallback { events.add(it[0] as NativeTelemetryEvent) }
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun boot() {
        activity = TestApp.start()
    }

    @After
    fun stop() = disconnectControllerTelemetryByJs()

    /**
     * Asserts that the deferred has already finished, so a check made through it never waits.
     * runCatching turns a rejected promise into a failed Result, whose exception message the tests
     * compare.
     */
    private fun <T> settled(deferred: Deferred<T>): Result<T> {
        assertTrue(deferred.isCompleted)
        return runCatching { runBlocking { deferred.await() } }
    }

    private fun awaitEvent(type: String): NativeTelemetryEvent {
        // Up to 200 rounds of idling the main looper and sleeping 10 ms, about two seconds in all.
        // Each round runs whatever was posted to the main looper before the list is searched.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            events.firstOrNull { it.type == type }?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no $type event in ${events.map { it.type }}")
    }

    /**
     * Binds an ephemeral UDP port and closes the socket again, so the number is free for the
     * module to bind a moment later.
     */
    private fun freePort(): Int = DatagramSocket().use { it.localPort }

    /**
     * Points the module at the loopback peer, so whatever it sends lands on the test's socket.
     */
    private fun config(localPort: Int, remotePort: Int) = NativeTelemetryConfigJSONObject().also {
        it.remoteIp = "127.0.0.1"
        it.remotePort = remotePort
        it.localPort = localPort
    }

    @Test
    fun telemetryRunsBothWaysSpeaksAndDisconnects() {
        TestApp.grantWifi()
        TestApp.joinWifi("Drone")
        DatagramSocket(0, InetAddress.getByName("127.0.0.1")).use { peer ->
            peer.soTimeout = 2000
            val localPort = freePort()
            assertTrue(settled(runBlocking { startCurrentWifiTelemetryByJs(config(localPort, peer.localPort), listener) }).isSuccess)
            assertEquals("wifi-connected", awaitEvent("wifi-connected").type)
            val listening = awaitEvent("listening")
            assertEquals(localPort, listening.localPort)
            // The listening event carries the SSID, the phone's address and the gateway's address
            // of the joined test network, in that order.
            assertEquals(listOf("Drone", "192.168.4.2", "192.168.4.1"), listOf(listening.ssid, listening.localIp, listening.gatewayIp))

            peer.send(DatagramPacket(byteArrayOf(0xFE.toByte(), 1, 2), 3, InetSocketAddress("127.0.0.1", localPort)))
            val packet = awaitEvent("packet")
            // Uint8Array reads bytes back unsigned, so the sent 0xFE byte (-2 as a Kotlin Byte) is
            // expected as 254.
            assertEquals(listOf(0xFE, 1, 2), (0 until 3).map { packet.bytes!![it] })
            assertEquals(peer.localPort, packet.remotePort)

            // 200 does not fit a signed byte: it goes on the wire as 0xC8 and reads back in Kotlin
            // as 200.toByte(), which is -56.
            val bytes = Uint8Array(2).also { it[0] = 9; it[1] = 200 }
            assertTrue(settled(runBlocking { sendControllerTelemetryByJs(bytes) }).isSuccess)
            val received = DatagramPacket(ByteArray(16), 16)
            peer.receive(received)
            assertEquals(listOf<Byte>(9, 200.toByte()), received.data.take(received.length))

            speakStatusTextByJs("Battery low", 1)
            shadowOf(Looper.getMainLooper()).idle()
            val tts = shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance())
            // The shadow never calls the init listener itself. The test reports success by hand,
            // and only then is the text passed before init expected to be spoken.
            tts.onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
            assertEquals("Battery low", tts.lastSpokenText)
            // Priority 1 flushes whatever is queued, while priority 0 below appends to the queue.
            assertEquals(android.speech.tts.TextToSpeech.QUEUE_FLUSH, tts.queueMode)
            speakStatusTextByJs("Waypoint reached", 0)
            assertEquals(android.speech.tts.TextToSpeech.QUEUE_ADD, tts.queueMode)

            disconnectControllerTelemetryByJs()
            // Disconnecting must release and drop the multicast lock.
            assertTrue(multicastLock == null)
            events.clear()
            peer.send(DatagramPacket(byteArrayOf(7), 1, InetSocketAddress("127.0.0.1", localPort)))
            // A datagram sent to the old port must raise no event within 100 ms, and a later send
            // must fail.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(events.isEmpty())
            assertTrue(settled(runBlocking { sendControllerTelemetryByJs(bytes) }).isFailure)
        }
    }

    @Test
    fun startRejectsWithoutPermissionActivityOrWifi() {
        fun start() = settled(runBlocking { startCurrentWifiTelemetryByJs(config(freePort(), 14550), listener) }).exceptionOrNull()?.message
        // The checks run in order: permission first, then the device Wi-Fi, then the host
        // activity.
        assertEquals("请先允许附近 Wi-Fi 或定位权限", start())
        TestApp.grantWifi()
        assertEquals("请先在手机系统中连接设备 Wi-Fi", start())
        TestApp.joinWifi(null)
        // A connection without an SSID counts as no device Wi-Fi.
        assertEquals("请先在手机系统中连接设备 Wi-Fi", start())
        UTSAndroid.hostActivity = null
        // The Wi-Fi is still nameless here, yet the message changes, so the host activity is
        // checked before the Wi-Fi connection.
        assertEquals("无法获取 Android 页面上下文", start())
    }

    @Test
    @Config(shadows = [FailingMulticastLock::class])
    fun startRejectsAndUndoesWhenTheMulticastLockFails() {
        TestApp.grantWifi()
        TestApp.joinWifi("Drone")
        val result = settled(runBlocking { startCurrentWifiTelemetryByJs(config(freePort(), 14550), listener) })
        assertEquals("无法启用 Wi-Fi 组播接收", result.exceptionOrNull()?.message)
        // The failed lock must leave the module inactive, not half started.
        assertFalse(active)
    }

    @Test
    fun ssidIsUnquotedAndEmptyWithoutPermissionOrName() {
        TestApp.joinWifi("Drone")
        // Without the Wi-Fi permission the SSID reads as empty even while joined. With the
        // permission, the name comes back without the quotes that WifiInfo puts around it.
        assertEquals("", settled(runBlocking { getCurrentWifiSsidByJs() }).getOrThrow())
        TestApp.grantWifi()
        assertEquals("Drone", settled(runBlocking { getCurrentWifiSsidByJs() }).getOrThrow())
        TestApp.joinWifi(null)
        assertEquals("", settled(runBlocking { getCurrentWifiSsidByJs() }).getOrThrow())
    }

    @Test
    fun wifiPermissionRequestPollsUntilGrantedOrTimesOut() {
        val granted = runBlocking { requestControllerWifiPermissionByJs() }
        assertEquals(WifiPermissionNative.permissions().toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        TestApp.grantWifi()
        // Granting and then idling 250 ms settles the request, so the module must look for the
        // grant at least every 250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertTrue(settled(granted).getOrThrow())
        // A request for permissions that are already granted resolves true.
        assertTrue(settled(runBlocking { requestControllerWifiPermissionByJs() }).getOrThrow())

        shadowOf(app).denyPermissions(*WifiPermissionNative.permissions().toTypedArray())
        val timedOut = runBlocking { requestControllerWifiPermissionByJs() }
        // 19 750 ms plus the next 250 ms makes 20 000 ms: the request must still be pending just
        // before 20 s and resolve false at 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19750))
        assertFalse(timedOut.isCompleted)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertFalse(settled(timedOut).getOrThrow())

        UTSAndroid.hostActivity = null
        // With no host activity the request resolves false rather than failing.
        assertFalse(settled(runBlocking { requestControllerWifiPermissionByJs() }).getOrThrow())
    }

    @Test
    fun runtimePermissionsAreCheckedAndRequested() {
        val camera = UTSArray<String>().also { it.push(android.Manifest.permission.CAMERA) }
        assertFalse(hasRuntimePermissionsByJs(camera))
        val denied = runBlocking { requestRuntimePermissionsByJs(camera) }
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the request the way the system would, with a denial, through the activity's
        // result callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(settled(denied).getOrThrow())

        // Android answers one request at a time; a new activity stands for the system having answered.
        activity = TestApp.start()
        val granted = runBlocking { requestRuntimePermissionsByJs(camera) }
        // The shadow grant comes before the callback, so the later hasRuntimePermissionsByJs check
        // sees it as well.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        val next = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(next.requestCode, next.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(settled(granted).getOrThrow())
        assertTrue(hasRuntimePermissionsByJs(camera))
    }
}

@Implements(WifiManager.MulticastLock::class)
class FailingMulticastLock {
    @Implementation
    fun acquire(): Unit = throw UnsupportedOperationException("no multicast here")
}
