/*
 * Runs the whole telemetry round trip on one test thread. The app starts and joins Wi-Fi, and
 * telemetry opens toward a UDP socket on 127.0.0.1. A datagram from that socket should then show
 * up as a printed event, a frame sent through the module should reach the socket, a status text is
 * spoken, and the link is closed. Results are only printed and nothing is asserted. The order
 * matters because telemetry must be started before traffic can flow in either direction.
 */
package calvevo.AeroPath

import android.os.Looper
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.Uint8Array
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import uts.sdk.modules.aeropathControllerTelemetry.NativeTelemetryConfigJSONObject
import uts.sdk.modules.aeropathControllerTelemetry.NativeTelemetryEvent
import uts.sdk.modules.aeropathControllerTelemetry.disconnectControllerTelemetryByJs
import uts.sdk.modules.aeropathControllerTelemetry.sendControllerTelemetryByJs
import uts.sdk.modules.aeropathControllerTelemetry.speakStatusTextByJs
import uts.sdk.modules.aeropathControllerTelemetry.startCurrentWifiTelemetryByJs
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * Starts the app under Robolectric and plays the JS side of its main job: telemetry with a drone that a
 * UDP peer on 127.0.0.1 plays. Run with `mvn -B -q -Pstart test`.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        TestApp.start()
        TestApp.grantWifi()
        TestApp.joinWifi("AeroPath-Drone")
        val drone = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
        // A receive that gets nothing within 2000 ms throws, so a lost frame ends the run instead
        // of hanging it.
        drone.soTimeout = 2000
        val config = NativeTelemetryConfigJSONObject()
        config.remoteIp = "127.0.0.1"
        config.remotePort = drone.localPort
        // Borrows a free port from a throwaway socket that use closes at once, so the module can
        // bind that port as its local port.
        config.localPort = DatagramSocket().use { it.localPort }
        val listener = UTSCallback { args ->
            val event = args[0] as NativeTelemetryEvent
            // Copies the Uint8Array element by element into a list for printing; a null bytes
            // field prints as null.
            val bytes = event.bytes?.let { b -> (0 until b.length.toInt()).map { b[it] } }
            println("event ${event.type}: ${event.message} bytes=$bytes from ${event.remoteHost}:${event.remotePort} ssid=${event.ssid} ip=${event.localIp} gateway=${event.gatewayIp}")
        }
        runBlocking { startCurrentWifiTelemetryByJs(config, listener).await() }
        settle()

        drone.send(DatagramPacket(byteArrayOf(0xFD.toByte(), 9, 0), 3, InetAddress.getByName("127.0.0.1"), config.localPort.toInt()))
        settle()

        val heartbeat = Uint8Array(3)
        heartbeat[0] = 0xFD
        heartbeat[1] = 1
        heartbeat[2] = 2
        runBlocking { sendControllerTelemetryByJs(heartbeat).await() }
        val received = DatagramPacket(ByteArray(64), 64)
        drone.receive(received)
        println("drone received ${received.data.take(received.length).map { it.toInt() and 0xff }}")

        speakStatusTextByJs("Telemetry link up", 1)
        // Fires the captured init listener with SUCCESS by hand so that the speech step can finish
        // under Robolectric before lastSpokenText is read.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
        println("spoken: ${shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText}")

        disconnectControllerTelemetryByJs()
        drone.close()
        println("disconnected")
    }

    /**
     * Gives background work about 200 ms (20 rounds of 10 ms) to post back, running whatever
     * reached the main looper after each nap.
     */
    private fun settle() {
        repeat(20) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
