/*
 * Checks two UDP paths against a DatagramSocket on loopback. One is a BaseUdpSocketConn whose
 * timer sends getCommand from a given local port and reports replies and receive timeouts to its
 * listener. The other is SocketSimpleUsage's UDP mode, where sendData goes out and replies reach
 * udpGetData. Callbacks arrive off the test thread, so each is put on a queue and polled with a
 * timeout.
 */
package com.torvatec.socketlibrary.utils

import com.torvatec.socketlibrary.SocketSimpleUsage
import com.torvatec.socketlibrary.impl.OnSocketUsageResultListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class UdpSocketTest {
    private val command = byteArrayOf(0xA7.toByte(), 0x7A, 0x00, 0x04)

    /** The send timer repeats getCommand to the device; replies, silence and release as the crawler links see them. */
    @Test
    fun udpConnSendsCommandOnTimerAndDeliversReplies() {
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { peer ->
            peer.soTimeout = 3000
            // Opens and closes a socket only to learn a free port number for the connection's
            // local port; the port stays free only until something else binds it.
            val localPort = DatagramSocket(0).use { it.localPort }
            val replies = LinkedBlockingQueue<Pair<ByteArray, String>>()
            val exceptions = LinkedBlockingQueue<String>()
            val conn = object : BaseUdpSocketConn("127.0.0.1", peer.localPort, 64, localPort) {
                override fun getCommand() = command
            }
            conn.initConn(object : UdpSocketUtil.OnCommandResultListener {
                override fun result(bytes: ByteArray?, ip: String?) { replies.add(bytes!! to ip!!) }
                override fun connectException(e: String?) { exceptions.add(e!!) }
            })
            val packet = DatagramPacket(ByteArray(64), 64)
            // Two datagrams show that the timer repeats the command rather than sending it once.
            repeat(2) {
                peer.receive(packet)
                assertArrayEquals(command, packet.data.copyOf(packet.length))
            }
            // packet.port is the sending port of the last datagram, so equality with localPort
            // means the connection sent from the port it was given.
            assertEquals(localPort, packet.port)
            // No reply yet: the receive timeout reports the link as broken.
            assertNotNull(exceptions.poll(5, SECONDS))

            // Replying to packet.socketAddress reaches the connection's own address and port.
            peer.send(DatagramPacket(byteArrayOf(0x55, 1), 2, packet.socketAddress))
            val (bytes, ip) = replies.poll(5, SECONDS)!!
            assertArrayEquals(byteArrayOf(0x55, 1), bytes)
            assertEquals("127.0.0.1", ip)

            conn.release()
            // After release, the wait and the drain with a 50 ms timeout swallow anything already
            // in flight; 400 ms of silence afterwards shows that the timer stopped.
            Thread.sleep(150)
            peer.soTimeout = 50
            try { while (true) peer.receive(packet) } catch (_: SocketTimeoutException) {}
            peer.soTimeout = 400
            assertThrows(SocketTimeoutException::class.java) { peer.receive(packet) }
        }
    }

    /** SocketSimpleUsage's UDP line (the PTZ board's): datagrams out on the send thread, replies to udpGetData. */
    @Test
    fun socketSimpleUsageUdpExchangesDatagrams() {
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { peer ->
            peer.soTimeout = 3000
            val received = LinkedBlockingQueue<ByteArray>()
            val usage = SocketSimpleUsage("127.0.0.1", peer.localPort)
            usage.onSocketUsageResultListener = object : OnSocketUsageResultListener {
                override fun tcpConnectSuccess() {}
                override fun tcpSendDataException() {}
                override fun tcpGetData(bytes: ByteArray?) {}
                override fun tcpGetDataOutofTime() {}
                override fun udpGetData(bytes: ByteArray?) { received.add(bytes!!) }
            }
            usage.initUdp(30, 20308)
            usage.connectSocket()
            usage.sendData(command, true)
            val packet = DatagramPacket(ByteArray(64), 64)
            peer.receive(packet)
            assertArrayEquals(command, packet.data.copyOf(packet.length))

            // The reply goes back to the address the command came from; if it is lost, poll gives
            // null after 5 s and the comparison fails.
            peer.send(DatagramPacket(byteArrayOf(0x22, 0x31), 2, packet.socketAddress))
            assertArrayEquals(byteArrayOf(0x22, 0x31), received.poll(5, SECONDS))
            usage.stopConnect()
        }
    }
}
