/*
 * Checks UsbControllerProtocol byte by byte in both directions. buildFrame turns a
 * UsbSerialSendInfo into blocks closed by ControlByteUtil's CRC. parseFrame fills a
 * UsbSerialReceiveInfo and returns the third header byte, or null when it refuses the frame.
 */
package com.alratia.robot.utils

import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.robot.model.UsbSerialReceiveInfo
import com.alratia.robot.model.UsbSerialSendInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Frames of the handheld USB controller (FB BF, sub-frames FF id len, Modbus CRC16 high byte first). */
class UsbControllerProtocolTest {

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun crc16IsModbusWithHighByteFirst() {
        // CRC-16/MODBUS of "123456789" is 0x4B37.
        val data = "123456789".toByteArray() + ByteArray(2)
        ControlByteUtil.calculateAndInsertCRC16(data)
        // The CRC lands in the two bytes after the data: the high byte at index 9 and the low byte
        // at index 10.
        assertEquals(0x4B, data[9].toInt() and 0xFF)
        assertEquals(0x37, data[10].toInt() and 0xFF)
    }

    @Test
    fun buildFrameCarriesLightCableLedsAndUpgradeFlag() {
        val info = UsbSerialSendInfo(lightBrightness = 80, cableSpeed = 30, cableTorque = 300, isUpgradeMode = true)
        info.rightController.buttons[1].isLedOn = true
        // Button 2's LED is on, but because it is in mode 2, its brightness byte stays 0.
        info.rightController.buttons[2].apply { ledMode = 2; isLedOn = true }

        val frame = UsbControllerProtocol.buildFrame(1, info)

        // Each sent block opens with its own total size. The header's 4 bytes, plus blocks of 6 +
        // 10 + 4 bytes, plus 2 CRC bytes, give 26.
        assertEquals(26, frame.size)
        // A cable torque of 300 is 0x012C, sent high byte first as 0x01 0x2C.
        assertArrayEquals(bytes(0xFB, 0xBF, 1, 0x03, 0x06, 0x20, 80, 30, 0x01, 0x2C), frame.copyOf(10))
        // LED modes, then brightness 100 only for mode 0 with the LED on.
        assertArrayEquals(bytes(0x0A, 0x21, 0, 0, 2, 0, 0, 100, 0, 0), frame.copyOfRange(10, 20))
        assertArrayEquals(bytes(0x04, 0x24, 0x01, 0x01), frame.copyOfRange(20, 24))
        // Recomputing the CRC over a copy and getting the same bytes shows the last two bytes are
        // the CRC of the 24 before them.
        val expected = frame.copyOf()
        ControlByteUtil.calculateAndInsertCRC16(expected)
        assertArrayEquals(expected, frame)
    }

    @Test
    fun parseFrameReadsButtonsCableAndLeds() {
        val info = UsbSerialReceiveInfo()
        val frame = bytes(
            0xFB, 0xBF, 0x01, 0x03,
            0xFF, 0x10, 0x04, 1, 0, 2, 0,
            0xFF, 0x11, 0x04, 50, 20, 0x01, 0x2C,
            0xFF, 0x12, 0x05, 0, 100, 0, 100, 0,
        )

        // In a received block, the length byte counts only the payload: 0x04 is followed by four
        // bytes. The return value is the header's third byte, here 1.
        assertEquals(1, UsbControllerProtocol.parseFrame(frame, info))

        assertEquals(listOf(1, 0, 2, 0), info.rightController.buttons.map { it.state })
        // Each button with a non-zero state is expected to report its LED as on, and the left
        // controller is left untouched.
        assertEquals(listOf(true, false, true, false), info.rightController.buttons.map { it.isLedOn })
        assertEquals(listOf(0, 0, 0, 0), info.leftController.buttons.map { it.state })
        assertEquals(50, info.lightBrightness)
        assertEquals(20, info.cableSpeed)
        assertEquals(300, info.cableTorque)
        assertTrue(info.mSbDataInit)
    }

    @Test
    fun parseFrameRejectsOtherHeadersAndSkipsStrayBytes() {
        val info = UsbSerialReceiveInfo()
        assertNull(UsbControllerProtocol.parseFrame(bytes(0xFA, 0xBF, 0, 1, 0xFF, 0x10, 4, 1, 1, 1, 1), info))
        // A frame of only three bytes is refused before any block is read.
        assertNull(UsbControllerProtocol.parseFrame(bytes(0xFB, 0xBF, 0), info))

        // A stray byte uses up one of the announced blocks, so the button block after it is not read.
        assertEquals(0, UsbControllerProtocol.parseFrame(bytes(0xFB, 0xBF, 0, 1, 0x00, 0xFF, 0x10, 4, 1, 1, 1, 1), info))
        assertEquals(listOf(0, 0, 0, 0), info.leftController.buttons.map { it.state })
        assertFalse(info.mSbDataInit)
    }
}
