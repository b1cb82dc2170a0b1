/*
 * Checks the byte layouts built by the T1 and Garnelio frame builders, the CRC16 helper that the
 * Garnelio frames use, two reading filters, and where the L2 parser puts the lift currents. Each
 * test builds its input by hand and compares raw bytes or field values, so a change to offsets,
 * lengths or scaling fails here.
 */
package com.alratia.T100.control

import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.T100.control.protocolForGarnelioCrawler.GarnelioCommandCombine
import com.alratia.T100.control.protocolForL2Crawler.L2CrawlCrawlControlParser
import com.alratia.T100.control.protocolForT1Crawler.T1CommandCombine
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.utils.algorithm.MedianFilter
import com.alratia.robot.utils.algorithm.YuzhiFilter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Frame building (T1, Garnelio with its CRC16), the L2 lift currents and the reading filters. */
@RunWith(RobolectricTestRunner::class)
class ControlFrameRulesTest {
    /**
     * Kotlin bytes are signed, so 0xA7 would read as -89; masking gives 0..255, both for comparing
     * and for joining two bytes into a big-endian number.
     */
    private fun u(b: Byte) = b.toInt() and 0xFF

    @Test
    fun t1FrameHasLengthCountAndCarriesRecentCommands() {
        val combine = T1CommandCombine()
        // The output is length, id, data and a trailing 0; with two data bytes, the length
        // argument 5 matches the five bytes produced.
        val drive = combine.getSubCommands(1, 5, byteArrayOf(1, 0x80.toByte()))
        assertArrayEquals(byteArrayOf(5, 1, 1, 0x80.toByte(), 0), drive)
        val first = combine.getCommandsAll(arrayOf(drive))
        assertEquals(listOf(0xA7, 0x7A), listOf(u(first[0]), u(first[1])))
        // Bytes 2-3 hold the length of everything after the two header bytes, and bytes 4-5 count
        // the sub-commands carried.
        assertEquals(first.size - 2, (u(first[2]) shl 8) or u(first[3]))
        assertEquals(1, (u(first[4]) shl 8) or u(first[5]))
        // Sub-commands start after a 10-byte head.
        assertArrayEquals(drive, first.copyOfRange(10, 15))
        // a second command within a second carries the first one along
        val light = combine.getSubCommands(3, 4, byteArrayOf(7))
        val second = combine.getCommandsAll(arrayOf(light))
        assertEquals(2, (u(second[4]) shl 8) or u(second[5]))
        // 19 bytes: the 10-byte head, the new 4-byte light command, and the 5-byte drive command
        // carried along from before.
        assertEquals(10 + 4 + 5, second.size)
    }

    @Test
    fun garnelioCrc16IsModbusHighByteFirstAndFramesCarryIt() {
        val check = "123456789".toByteArray() + byteArrayOf(0, 0)
        ControlByteUtil.calculateAndInsertCRC16(check)
        // 0x4B37 is the standard CRC-16/MODBUS check value for "123456789", written high byte
        // first into the two reserved bytes.
        assertEquals(listOf(0x4B, 0x37), listOf(u(check[9]), u(check[10])))

        val frame = GarnelioCommandCombine().getCommandsAll(1, arrayOf(GarnelioCommandCombine().getSubCommands(2, byteArrayOf(9, 8))), 0, 0)
        assertEquals(listOf(0xFE, 0xEF, 1), listOf(u(frame[0]), u(frame[1]), u(frame[2])))
        val copy = frame.copyOf()
        ControlByteUtil.calculateAndInsertCRC16(copy)
        // Recomputing the CRC over a copy changes nothing, so the builder already wrote the
        // correct CRC into the last two bytes.
        assertArrayEquals(copy, frame)
        val sub = frame.copyOfRange(frame.size - 7, frame.size - 2)
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 2, 2, 9, 8), sub)
        // The byte just before the only sub-command reads 1.
        assertEquals(1, u(frame[frame.size - 8]))
    }

    @Test
    fun filtersDropSpikesAndKeepLastingChanges() {
        val median = MedianFilter(3, -1f)
        assertEquals(-1f, median.data, 0f)
        listOf(10f, 500f, 12f).forEach(median::addData)
        // The median of 10, 500 and 12 is 12, so the spike of 500 is dropped; before any data
        // arrives, the filter returns its second argument, -1.
        assertEquals(12f, median.data, 0f)

        val yuzhi = YuzhiFilter()
        yuzhi.addData(100)
        yuzhi.addData(400)
        // A jump from 100 to 400 is held back, while 120 is taken.
        assertEquals(100, yuzhi.data)
        yuzhi.addData(120)
        assertEquals(120, yuzhi.data)
        repeat(3) { yuzhi.addData(400) }
        // Once 400 has lasted over several readings, the filter follows it.
        assertEquals(400, yuzhi.data)
    }

    @Test
    fun l2LiftWorkAndMotorCurrentsGoToTheirOwnFields() {
        // lift block at 63: +3 work current, +4 motor current, in tenths of an ampere
        L2CrawlCrawlControlParser().parseF(ByteArray(100).apply { this[66] = 10; this[67] = 20 }, null)
        val lift = T100CrawlInfoLiveData.getInstance().value!!.liftInfo
        // Each raw byte is multiplied by 100, so 10 becomes 1000 and 20 becomes 2000.
        assertEquals(listOf(1000, 2000), listOf(lift.workElectricity, lift.liftMotorElect))
    }
}
