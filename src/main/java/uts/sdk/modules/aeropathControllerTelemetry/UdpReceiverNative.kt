/*
 * Holds the app's single UDP link. start binds a fresh socket and spawns a thread that reports
 * listening, each packet and receive errors to the listener, calling it from that thread rather
 * than the main one. send writes to the remote that start stored. stop closes the socket, which
 * ends the thread's blocking receive.
 */
package uts.sdk.modules.aeropathControllerTelemetry

import android.net.Network
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress

/**
 * One UDP socket bound to the local port on the given network, a thread that reports what it hears, and
 * the remote that `send` writes to.
 */
object UdpReceiverNative {
    private var socket: DatagramSocket? = null
    private var receiver: Thread? = null
    private var remote: InetSocketAddress? = null

    fun start(
        network: Network,
        localPort: Int,
        remoteIp: String,
        remotePort: Int,
        listener: (event: UdpReceiverEvent) -> Unit,
    ) {
        // Ending any earlier link first keeps to one socket and one thread.
        stop()
        val udp = DatagramSocket(null)
        try {
            // Set before binding, where it takes effect, so the port can be bound again right
            // after a stop.
            udp.reuseAddress = true
            network.bindSocket(udp)
            udp.bind(InetSocketAddress(localPort))
        } catch (error: Throwable) {
            udp.close()
            listener(UdpReceiverEvent("error", "UDP 端口 $localPort 绑定失败: ${error.message}", null, localPort, "", 0))
            return
        }
        socket = udp
        remote = InetSocketAddress(remoteIp, remotePort)
        val thread = Thread({
            listener(UdpReceiverEvent("listening", "UDP 正在监听端口 ${udp.localPort}", null, udp.localPort, remoteIp, remotePort))
            // The largest UDP payload. The buffer is reused, so bytes are copied out before the
            // next receive.
            val buffer = ByteArray(65535)
            while (!udp.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    udp.receive(packet)
                } catch (error: Throwable) {
                    // A socket closed by stop() ends the thread quietly.
                    if (socket === udp) {
                        listener(UdpReceiverEvent("error", "UDP 接收失败: ${error.message}", null, udp.localPort, "", 0))
                    }
                    break
                }
                // Signed bytes become 0..255, so -1 becomes 255.
                val bytes = List<Number>(packet.length) { buffer[packet.offset + it].toInt() and 0xff }
                listener(UdpReceiverEvent("packet", "", bytes, udp.localPort, packet.address.hostAddress ?: "", packet.port))
            }
        }, "AeroPath-UdpReceiver")
        receiver = thread
        thread.start()
    }

    fun send(payload: UTSArray<Number>) {
        val udp = socket ?: throw UTSError("UDP 未启动")
        // Only the low 8 bits are sent: 200 becomes 0xC8, and 256 becomes 0.
        val bytes = ByteArray(payload.size) { payload[it].toInt().toByte() }
        udp.send(DatagramPacket(bytes, bytes.size, remote))
    }

    fun stop() {
        val udp = socket
        socket = null
        remote = null
        udp?.close()
        val thread = receiver
        receiver = null
        // Waits at most 1 s. It skips the wait when stop runs on the receiver thread, which would
        // otherwise wait for itself.
        if (thread != null && thread !== Thread.currentThread()) thread.join(1000)
    }
}
