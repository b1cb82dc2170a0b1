/*
 * Byte-level helpers for a control protocol, all on the companion object: a CRC16 over every byte
 * but the last two, written into those two bytes in either byte order using a lazily built table;
 * conversion between byte arrays and space-separated upper-case hex text; big-endian packing of a
 * Long into 8 bytes and back; splitting and joining 16-bit high and low bytes; and text for
 * versions and registration dates. Callers must leave two trailing bytes in a frame for the CRC,
 * which overwrites them.
 */
package com.alratia.T100.control.helper

import com.alratia.robot.utils.TimeUtil
import java.util.Locale

class ControlByteUtil {

    companion object {
        // CRC16 (Modbus, polynomial 0xA001) lookup table, built lazily on first use
        private val crcTable: IntArray by lazy {
            // Entry i is what eight shift-and-xor steps make of byte value i, so the CRC loop can
            // handle a whole byte with one lookup.
            val table = IntArray(256)
            for (i in 0 until 256) {
                var crc = i
                for (j in 0 until 8) {
                    crc = if ((crc and 1) == 1) {
                        (crc shr 1) xor 0xA001
                    } else {
                        crc shr 1
                    }
                }
                table[i] = crc and 0xFFFF
            }
            table
        }

        /**
         * Bytes to hex
         * @param b data
         * @param length length
         * @return result
         */
        fun bytes2HexString(b: ByteArray, length: Int): String {
            val buffer = StringBuffer()
            var s:String
            // Reads only the first length bytes, so a length above b.size throws and 0 returns an
            // empty string; bytes 0x0A, 0xFF give "0A FF" with no trailing space.
            for (i in 0 until length) {
                s = Integer.toHexString(b[i].toInt() and 0xFF)
                if (s.length == 1) {
                    s = "0$s"
                }

                if (i != length - 1) {
                    s = s.uppercase(Locale.getDefault()) + " "
                    buffer.append(s)
                } else {
                    s = s.uppercase(Locale.getDefault())
                    buffer.append(s)
                }
            }

            return buffer.toString()
        }

        /**
         * Hex String to byte[]
         * @param receiveResult result
         * @return result
         */
        fun getByteFromHexStr(receiveResult: String): ByteArray {
            // Any token that fails to parse as hex, such as the empty one from a double space,
            // leaves 0 in its slot; only the low 8 bits are kept, so "0A FF" gives 10 and -1.
            val receiveData = receiveResult.split(" ").toTypedArray()
            val receivedBytes = ByteArray(receiveData.size)
            for (i in receivedBytes.indices) {
                receivedBytes[i] = 0
                try {
                    receivedBytes[i] = receiveData[i].toInt(16).toByte()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return receivedBytes
        }

        /**
         * Get version
         * @param version1 version
         * @param version2 version
         * @param version3 version
         * @param version4 version
         * @return result
         */
        fun getVersion(version1: Int, version2: Int, version3: Int, version4: Int): String {
            val base = version1.toString() + ""
            val major = version2.toString() + ""
            val minor = version3.toString() + ""
            val release = version4.toString() + ""
            var ver = ""
            if (version1 == 0) {
                ver = "V$major.$minor.$release"
            } else {
                ver = "V$base.$major.$minor.$release"
            }

            return ver
        }

        /**
         * Long to byte[]
         * @param timestamp long
         * @return result
         */
        fun timeLongToByteArr(timestamp: Long): ByteArray {
            val timeArr = ByteArray(8)
            for (i in 0 until 8) {
                // Big-endian: index 0 takes bits 56 to 63, so 0x0102 becomes 00 00 00 00 00 00 01
                // 02.
                val offset: Int = (timeArr.size - 1 - i) * 8
                timeArr[i] = (timestamp shr offset).toByte()
            }

            return timeArr
        }

        /**
         * Byte array to Long
         * @param timeArr num
         * @return result
         */
        fun byteArrToTimeLong(timeArr: ByteArray): Long {
            var time: Long = 0
            for (i in timeArr.indices) {
                // Infix calls bind left to right, so each byte is masked to 0..255 before the
                // shift, which stops sign extension; for 8-byte input this reverses
                // timeLongToByteArr.
                time = time or (timeArr[i].toLong() and 0xffL shl (timeArr.size - 1 - i) * 8)
            }

            return time
        }

        /**
         * Get the default registration date
         * @param year registerYear
         * @param month registerMonth
         * @param day registerDay
         * @return result
         */
        fun getRegisterDate(year: Int, month: Int, day: Int): Long {
            // All zeros means no date and skips parsing; otherwise the year is written as 20xx and
            // month and day are padded, so (5, 3, 9) passes "2005-03-09" to
            // TimeUtil.getTimeNumFromYMD.
            if (year == 0 && month == 0 && day == 0) {
                return 0
            }

            val dateSb = StringBuilder()
            if (year < 10) {
                dateSb.append("200")
            } else {
                dateSb.append("20")
            }

            dateSb.append(year)
                .append("-")

            if (month < 10) {
                dateSb.append("0")
            }

            dateSb.append(month)
                .append("-")

            if (day < 10) {
                dateSb.append("0")
            }

            dateSb.append(day)

            return TimeUtil.getTimeNumFromYMD(dateSb.toString())
        }

        // 在原数组末尾两字节写入 CRC16（高字节在前）
        fun calculateAndInsertCRC16(data: ByteArray) {
            // A 2-byte array has no payload, so the CRC stays 0xFFFF and both bytes become 0xFF.
            if (data.size < 2) {
                throw IllegalArgumentException("数据长度必须至少为 2 字节")
            }
            var crc = 0xFFFF
            // 使用查找表计算 CRC16
            for (index in 0 until data.size - 2) {
                // Left-to-right binding makes this (byte xor crc) and 0xFF, the data byte mixed
                // with the low CRC byte.
                val tableIndex = (data[index].toInt() and 0xFF) xor crc and 0xFF
                crc = (crc shr 8) xor crcTable[tableIndex]
            }
            data[data.size - 1] = (crc and 0xFF).toByte()
            data[data.size - 2] = ((crc shr 8) and 0xFF).toByte()
        }

        fun calculateAndInsertCRC16LowFirst(data: ByteArray) {
            if (data.size < 2) {
                throw IllegalArgumentException("数据长度必须至少为 2 字节")
            }
            var crc = 0xFFFF
            for (index in 0 until data.size - 2) {
                val tableIndex = (data[index].toInt() and 0xFF) xor crc and 0xFF
                crc = (crc shr 8) xor crcTable[tableIndex]
            }
            // Same CRC as calculateAndInsertCRC16, but the low byte goes first, the order Modbus
            // RTU frames use.
            data[data.size - 2] = (crc and 0xFF).toByte()
            data[data.size - 1] = ((crc shr 8) and 0xFF).toByte()
        }

        fun getHexFromHighAndLow(high:Int, low:Int): Int {
            // Expects both arguments in 0..255; (0x12, 0x34) gives 0x1234, while a larger low
            // would overlap the high bits.
            return (high shl 8) or low
        }

        fun getHighHex(value:Int): Int {
            return (value and 0xFF00) shr 8
        }

        fun getHighHexWithSymbol(value:Int): Int {
            // The arithmetic shift keeps the sign, so -300 gives -2 where getHighHex gives 0xFE.
            return (value) shr 8
        }

        fun getLowHex(value:Int): Int {
            return (value and 0x00FF)
        }
    }
}
