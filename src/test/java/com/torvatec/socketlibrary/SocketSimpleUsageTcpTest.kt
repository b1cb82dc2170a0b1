/*
 * Runs SocketSimpleUsage's TCP mode against a loopback ServerSocket under Robolectric, whose clock
 * the test can move. Each test calls initTcp, sets the listener and only then calls connectSocket,
 * accepts the link and waits on the latch for tcpConnectSuccess before any data moves. Replies
 * come back through tcpGetData into a queue that is polled with a timeout, so a lost message fails
 * the test rather than hanging it.
 */
package com.torvatec.socketlibrary

import com.torvatec.socketlibrary.impl.OnSocketUsageResultListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class SocketSimpleUsageTcpTest {

    @Test
    fun tcpConnectionExchangesDataWithLoopbackPeer() {
        // Port 0 lets the system choose a free port, and the backlog of one fits the single
        // client; the 5 s soTimeout makes accept throw rather than hang if connectSocket never
        // reaches it.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            server.soTimeout = 5000
            val connected = CountDownLatch(1)
            val received = LinkedBlockingQueue<ByteArray>()
            val usage = SocketSimpleUsage("127.0.0.1", server.localPort)
            usage.initTcp(64)
            usage.onSocketUsageResultListener = listener(connected) { received.add(it) }
            usage.connectSocket()
            server.accept().use { peer ->
                assertTrue(connected.await(5, SECONDS))
                usage.sendData(byteArrayOf(0xA7.toByte(), 0x7A, 1), false)
                val fromApp = ByteArray(3)
                // readFully blocks until all three bytes are in, so a write split across TCP
                // segments still compares whole.
                DataInputStream(peer.getInputStream()).readFully(fromApp)
                assertArrayEquals(byteArrayOf(0xA7.toByte(), 0x7A, 1), fromApp)

                // flush sends the two bytes; if nothing arrives, poll gives null after 5 s and
                // assertArrayEquals fails.
                peer.getOutputStream().apply { write(byteArrayOf(0x55, 2)); flush() }
                assertArrayEquals(byteArrayOf(0x55, 2), received.poll(5, SECONDS))
            }
            usage.stopConnect()
        }
    }

    /** Commands queued with isLoop (the PTZ's runOneCommand) go out in order, 50 ms apart. */
    @Test
    fun queuedTcpSendsGoOutOneAtATime() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            server.soTimeout = 5000
            val connected = CountDownLatch(1)
            val usage = SocketSimpleUsage("127.0.0.1", server.localPort)
            usage.initTcp(64)
            usage.onSocketUsageResultListener = listener(connected) {}
            usage.connectSocket()
            server.accept().use { peer ->
                assertTrue(connected.await(5, SECONDS))
                usage.sendData(byteArrayOf(0xA7.toByte(), 0x7A, 1), true)
                usage.sendData(byteArrayOf(0xA7.toByte(), 0x7A, 2), true)
                val input = DataInputStream(peer.getInputStream())
                val fromApp = ByteArray(3)
                input.readFully(fromApp)
                assertArrayEquals(byteArrayOf(0xA7.toByte(), 0x7A, 1), fromApp)
                // The test's clock stands still, so the second command waits until it is moved on.
                peer.soTimeout = 500
                // With the 500 ms timeout, a read with nothing sent throws SocketTimeoutException,
                // which shows the second command is still held back.
                assertThrows(SocketTimeoutException::class.java) { input.read() }
                ShadowSystemClock.advanceBy(Duration.ofMillis(50))
                // Back to 5 s so readFully has time once the 50 ms step releases the command.
                peer.soTimeout = 5000
                input.readFully(fromApp)
                assertArrayEquals(byteArrayOf(0xA7.toByte(), 0x7A, 2), fromApp)
            }
            usage.stopConnect()
        }
    }

    /** Counts [connected] down on connection and hands received data to [onData]. */
    private fun listener(connected: CountDownLatch, onData: (ByteArray) -> Unit) = object : OnSocketUsageResultListener {
        override fun tcpConnectSuccess() = connected.countDown()
        override fun tcpSendDataException() {}
        // bytes!! makes the callback throw if null is delivered.
        override fun tcpGetData(bytes: ByteArray?) { onData(bytes!!) }
        override fun tcpGetDataOutofTime() {}
        override fun udpGetData(bytes: ByteArray?) {}
    }
}
