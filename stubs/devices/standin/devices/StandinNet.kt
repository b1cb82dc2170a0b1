/*
 * Stand-in devices (not app code): the loopback transport the stand-in crawler, cable drums and
 * second device answer on, in place of the real units at the fixed 203.0.113.x addresses.
 * Tests start them on 127.0.0.1 and a port they choose, and stop them when done.
 */
package standin.devices

import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.util.concurrent.CopyOnWriteArrayList

/** One device behind a port: it takes a command and gives the frames it answers with (none: no answer). */
interface StandinDevice {
    fun accepts(command: ByteArray): Boolean
    fun answer(command: ByteArray, senderIp: String): List<ByteArray>
}

/** Modbus CRC-16 (initial 0xFFFF, reflected polynomial 0xA001), as the app's frame builders use. */
object StandinCrc {
    fun crc16(data: ByteArray, from: Int = 0, to: Int = data.size): Int {
        var crc = 0xFFFF
        for (i in from until to) {
            crc = crc xor (data[i].toInt() and 0xFF)
            repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
        }
        return crc
    }

    /** Writes the CRC of everything before the last two bytes into them, high byte first. */
    fun putHighFirst(frame: ByteArray): ByteArray {
        val crc = crc16(frame, 0, frame.size - 2)
        frame[frame.size - 2] = (crc ushr 8).toByte()
        frame[frame.size - 1] = crc.toByte()
        return frame
    }

    fun checkHighFirst(frame: ByteArray): Boolean {
        if (frame.size < 2) return false
        val crc = crc16(frame, 0, frame.size - 2)
        return (frame[frame.size - 2].toInt() and 0xFF) == (crc ushr 8) &&
            (frame[frame.size - 1].toInt() and 0xFF) == (crc and 0xFF)
    }
}

/** A small frame writer: bytes, big-endian and little-endian words. */
class FrameWriter {
    private val out = ByteArrayOutputStream()
    val size get() = out.size()
    fun u8(vararg values: Int) = apply { values.forEach { out.write(it and 0xFF) } }
    fun u16(value: Int) = u8(value ushr 8, value)
    fun u16le(value: Int) = u8(value, value ushr 8)
    fun u32(value: Long) = u8((value ushr 24).toInt(), (value ushr 16).toInt(), (value ushr 8).toInt(), value.toInt())
    fun u32le(value: Long) = u8(value.toInt(), (value ushr 8).toInt(), (value ushr 16).toInt(), (value ushr 24).toInt())
    fun bytes(data: ByteArray) = apply { out.write(data) }
    fun zeros(count: Int) = apply { repeat(count) { out.write(0) } }
    fun toByteArray(): ByteArray = out.toByteArray()
}

internal fun ByteArray.u8(i: Int) = if (i < size) this[i].toInt() and 0xFF else 0
internal fun ByteArray.u16(i: Int) = (u8(i) shl 8) or u8(i + 1)
internal fun ipTail(ip: String) = ip.substringAfterLast('.').toIntOrNull() ?: 0
internal fun ipOctets(ip: String) = ip.split('.').map { it.toIntOrNull() ?: 0 }.let { if (it.size == 4) it else listOf(0, 0, 0, 0) }

/** Answers UDP datagrams on 127.0.0.1:port; each device's frames go back to the sender's address and port. */
class UdpStandin(val port: Int, private vararg val devices: StandinDevice) : AutoCloseable {
    @Volatile private var socket: DatagramSocket? = null
    /** Every datagram received, in order. */
    val received: MutableList<ByteArray> = CopyOnWriteArrayList()

    fun start(): UdpStandin {
        val s = DatagramSocket(null)
        s.reuseAddress = true
        s.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        socket = s
        Thread({
            val buf = ByteArray(4096)
            while (!s.isClosed) {
                try {
                    val packet = DatagramPacket(buf, buf.size)
                    s.receive(packet)
                    val command = buf.copyOf(packet.length)
                    received += command
                    val device = devices.firstOrNull { it.accepts(command) } ?: continue
                    for (frame in device.answer(command, packet.address.hostAddress)) {
                        s.send(DatagramPacket(frame, frame.size, packet.socketAddress))
                    }
                } catch (e: Exception) {
                    // closed by stop(), or a command the device could not read: wait for the next
                }
            }
        }, "standin-udp-$port").apply { isDaemon = true }.start()
        return this
    }

    fun stop() {
        socket?.close()
        socket = null
    }

    override fun close() = stop()
}

/**
 * Answers on TCP 127.0.0.1:port: each chunk read from a client is one command; the frames of the
 * answer are written one by one with a short pause, so the app reads them as separate chunks.
 */
class TcpStandin(val port: Int, private val device: StandinDevice) : AutoCloseable {
    @Volatile private var server: ServerSocket? = null
    private val clients = CopyOnWriteArrayList<Socket>()
    val received: MutableList<ByteArray> = CopyOnWriteArrayList()
    val connections get() = clients.size

    fun start(): TcpStandin {
        val s = ServerSocket()
        s.reuseAddress = true
        s.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        server = s
        Thread({
            while (!s.isClosed) {
                try {
                    val client = s.accept()
                    clients += client
                    Thread({ serve(client) }, "standin-tcp-$port-client").apply { isDaemon = true }.start()
                } catch (e: SocketException) {
                    // closed by stop()
                }
            }
        }, "standin-tcp-$port").apply { isDaemon = true }.start()
        return this
    }

    private fun serve(client: Socket) {
        try {
            val input = client.getInputStream()
            val output = client.getOutputStream()
            val buf = ByteArray(4096)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                val command = buf.copyOf(n)
                received += command
                if (!device.accepts(command)) continue
                for (frame in device.answer(command, client.inetAddress.hostAddress)) {
                    output.write(frame)
                    output.flush()
                    Thread.sleep(20)
                }
            }
        } catch (e: Exception) {
            // client gone or stop()
        } finally {
            clients -= client
            runCatching { client.close() }
        }
    }

    fun stop() {
        server?.close()
        server = null
        clients.forEach { runCatching { it.close() } }
    }

    override fun close() = stop()
}
