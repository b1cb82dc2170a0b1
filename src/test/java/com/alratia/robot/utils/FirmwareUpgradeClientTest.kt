/*
 * Runs FirmwareUpgradeClient.upgrade against a StandinFirmwarePeer on loopback, then checks what
 * the peer recorded: the bytes received, the chunk sequence numbers, the module id, CRC failures
 * and whether a finish arrived.
 */
package com.alratia.robot.utils

import com.alratia.robot.base.BaseApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.devices.StandinFirmwarePeer
import java.net.ServerSocket

/** Firmware upgrade of a device: the app's client against the stand-in upgrade peer on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class FirmwareUpgradeClientTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Opening and closing a ServerSocket on port 0 yields a port that was free a moment ago, and
     * the peer listens on it.
     */
    private val peer = StandinFirmwarePeer(ServerSocket(0).use { it.localPort }).start()
    private val target = FirmwareUpgradeTarget(FirmwareUpgradeClient.MODULE_CABLE_DRUM, "127.0.0.1", peer.port, "drum")
    /**
     * Lazy because the TemporaryFolder rule creates its folder only when the test starts, so
     * creating the file during construction would be too early.
     */
    private val image by lazy { tmp.newFile("fw.bin").apply { writeBytes(ByteArray(2500) { (it * 7).toByte() }) } }

    @After fun stop() = peer.stop()

    @Test
    fun imageArrivesWholeInSequenceAndFinishIsAcknowledged() {
        val percents = mutableListOf<Int>()
        val result = runBlocking { FirmwareUpgradeClient.upgrade(image, target) { percents += it.percent } }

        assertArrayEquals(image.readBytes(), peer.received)
        // Three sequences for 2500 bytes mean each chunk carries between 834 and 1249 bytes.
        assertEquals(listOf(0, 1, 2), peer.sequences)
        assertEquals(FirmwareUpgradeClient.MODULE_CABLE_DRUM, peer.moduleId)
        assertEquals(0, peer.badCrcCount)
        assertEquals(true, peer.finished)
        assertEquals(2500L, result.totalBytes)
        assertEquals(100, percents.last())
    }

    @Test
    fun writeFailedAnswerStopsTheUpgrade() {
        // The peer answers chunk 1 with a write failure, so only chunk 0 is recorded and no finish
        // follows.
        peer.failSequence = 1
        val error = assertThrows(FirmwareUpgradeException::class.java) {
            runBlocking { FirmwareUpgradeClient.upgrade(image, target) {} }
        }
        assertTrue(error.message!!.isNotEmpty())
        assertEquals(listOf(0), peer.sequences)
        assertNull(peer.finished)
    }
}
