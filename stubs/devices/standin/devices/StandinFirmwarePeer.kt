/*
 * Stand-in for a device's firmware-upgrade service (the peer of FirmwareUpgradeClient), over TCP
 * or UDP on 127.0.0.1:port.
 * Frames both ways: FB BF FF, a 2-byte length and that many bytes (request: 8-byte time and the ip
 * tail; answer: the error status, 0 = ok), a 2-byte length and the sub-frame
 * [01, FF, command, 2-byte payload length, payload], then a CRC-16 (0xA001) high byte first.
 * Commands: 1 start (module id, 4-byte size, 16-byte MD5), 2 data (2-byte sequence from 0, then up
 * to 1024 bytes), 3 finish. It checks the CRC (bad: status 1, format), that data comes after a
 * start and in sequence (else status 4, sequence), answers data with [sequence, 2 = written] and
 * finish with 1 when the bytes received match the size and MD5 given at start (else 2).
 * Built from the app's client; no app classes are used.
 */
package standin.devices

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.InputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

class StandinFirmwarePeer(val port: Int, val tcp: Boolean = true) : AutoCloseable {
    /** What the start command declared. */
    @Volatile var moduleId = -1
    @Volatile var declaredSize = -1L
    @Volatile var declaredMd5: ByteArray? = null
    /** The sequence numbers of the data packets taken, and the bytes they carried. */
    val sequences: MutableList<Int> = CopyOnWriteArrayList()
    private val data = ByteArrayOutputStream()
    val received: ByteArray get() = synchronized(data) { data.toByteArray() }
    /** Set by finish: true when size and MD5 matched. */
    @Volatile var finished: Boolean? = null
    @Volatile var badCrcCount = 0
    /** Error statuses sent back (1 format/CRC, 4 sequence). */
    val errors: MutableList<Int> = CopyOnWriteArrayList()
    /** A data packet with this sequence is answered "write failed" (4), to try the client's error path. */
    @Volatile var failSequence = -1

    @Volatile private var closer: AutoCloseable? = null

    fun start(): StandinFirmwarePeer {
        val loopback = InetAddress.getLoopbackAddress()
        if (tcp) {
            val server = ServerSocket()
            server.reuseAddress = true
            server.bind(InetSocketAddress(loopback, port))
            closer = server
            thread {
                while (!server.isClosed) {
                    val socket = runCatching { server.accept() }.getOrNull() ?: break
                    thread {
                        socket.use {
                            val input = it.getInputStream()
                            val output = it.getOutputStream()
                            while (true) {
                                val request = runCatching { readFrame(input) }.getOrNull() ?: break
                                output.write(handle(request))
                                output.flush()
                            }
                        }
                    }
                }
            }
        } else {
            val socket = DatagramSocket(null)
            socket.reuseAddress = true
            socket.bind(InetSocketAddress(loopback, port))
            closer = socket
            thread {
                val buf = ByteArray(4096)
                while (!socket.isClosed) {
                    val packet = DatagramPacket(buf, buf.size)
                    if (runCatching { socket.receive(packet) }.isFailure) break
                    val request = runCatching { readFrame(ByteArrayInputStream(buf, 0, packet.length)) }.getOrNull() ?: continue
                    val answer = handle(request)
                    runCatching { socket.send(DatagramPacket(answer, answer.size, packet.socketAddress)) }
                }
            }
        }
        return this
    }

    fun stop() {
        runCatching { closer?.close() }
        closer = null
    }

    override fun close() = stop()

    private fun thread(body: () -> Unit) = Thread(body, "standin-firmware-$port").apply { isDaemon = true }.start()

    /** Reads one whole frame (header to CRC) from the stream. */
    private fun readFrame(input: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b < 0) throw EOFException()
            if (b != 0xFB) continue
            if (input.read() != 0xBF) continue
            out.write(0xFB); out.write(0xBF); out.write(input.read())
            break
        }
        repeat(2) {
            val len = readN(input, 2)
            out.write(len)
            out.write(readN(input, len.u16(0)))
        }
        out.write(readN(input, 2))
        return out.toByteArray()
    }

    private fun readN(input: InputStream, n: Int): ByteArray {
        val bytes = ByteArray(n)
        var read = 0
        while (read < n) {
            val r = input.read(bytes, read, n - read)
            if (r < 0) throw EOFException()
            read += r
        }
        return bytes
    }

    @Synchronized
    private fun handle(frame: ByteArray): ByteArray {
        if (!StandinCrc.checkHighFirst(frame)) {
            badCrcCount++
            return error(0, 1)
        }
        val sub = 3 + 2 + frame.u16(3) + 2
        val command = frame.u8(sub + 2)
        val payload = frame.copyOfRange(sub + 5, sub + 5 + frame.u16(sub + 3))
        return when (command) {
            1 -> {
                moduleId = payload.u8(0)
                declaredSize = (payload.u16(1).toLong() shl 16) or payload.u16(3).toLong()
                declaredMd5 = payload.copyOfRange(5, 21)
                sequences.clear()
                synchronized(data) { data.reset() }
                finished = null
                answer(1, byteArrayOf(1))
            }
            2 -> {
                val sequence = payload.u16(0)
                val ack = byteArrayOf((sequence shr 8).toByte(), sequence.toByte(), 2)
                // a packet sent again after a lost answer is answered again, not taken twice
                if (sequences.isNotEmpty() && sequence == sequences.last()) return answer(2, ack)
                if (declaredMd5 == null || sequence != sequences.size) return error(2, 4)
                if (sequence == failSequence) return answer(2, byteArrayOf((sequence shr 8).toByte(), sequence.toByte(), 4))
                sequences += sequence
                synchronized(data) { data.write(payload, 2, payload.size - 2) }
                answer(2, ack)
            }
            3 -> {
                val bytes = received
                val ok = bytes.size.toLong() == declaredSize &&
                    MessageDigest.getInstance("MD5").digest(bytes).contentEquals(declaredMd5)
                finished = ok
                answer(3, byteArrayOf(if (ok) 1 else 2))
            }
            else -> error(command, 1)
        }
    }

    private fun error(command: Int, status: Int): ByteArray {
        errors += status
        return frame(status, command, ByteArray(0))
    }

    private fun answer(command: Int, payload: ByteArray) = frame(0, command, payload)

    private fun frame(status: Int, command: Int, payload: ByteArray): ByteArray {
        val sub = FrameWriter().u8(0x01, 0xFF, command).u16(payload.size).bytes(payload).toByteArray()
        val w = FrameWriter().u8(0xFB, 0xBF, 0xFF).u16(1).u8(status).u16(sub.size).bytes(sub).zeros(2)
        return StandinCrc.putHighFirst(w.toByteArray())
    }
}
