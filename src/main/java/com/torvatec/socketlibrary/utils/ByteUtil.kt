/*
 * Static helpers that convert between bytes and hex, decimal or binary text, and 16-bit, float and
 * double values. Byte order differs by method: short2Byte and byte2Short put the high byte first,
 * while the int, float and double converters put the low byte first. Kotlin's infix and, or, shl
 * and shr share one precedence and group from the left, so the mask-and-shift expressions read
 * strictly left to right.
 */
package com.torvatec.socketlibrary.utils

import java.math.BigInteger
import java.util.Locale

/***
 *
 * byte 的相关计算
 */
class ByteUtil {
    companion object {


        /**
         * 字节数组转16进制
         * @param b 需要转换的byte数组
         * @param length  需要转换的byte的长度
         * @return  转换后的Hex字符串
         */
        @JvmStatic
        fun bytes2HexString(b: ByteArray, length: Int): String {
            // length must not exceed b.size; e.g. [0x0A, 0xFF] with length 2 gives "0A FF", and
            // length 0 gives an empty string.
            val ret = StringBuffer()
            for (i in 0 until length) {
                var hex = Integer.toHexString(b[i].toInt() and 0xFF)
                if (hex.length == 1) {
                    hex = '0' + hex
                }
                if (i != length - 1) {
                    ret.append(hex.uppercase(Locale.getDefault())).append(" ")
                } else {
                    ret.append(hex.uppercase(Locale.getDefault()))
                }
            }
            return ret.toString()
        }


        /**
         * 将以空格分隔的16进制字符串 转换成 byte数组，无法解析的项为0
         * @param receiveResult 转换的字符串
         * @return 返回的byte数组
         */
        @JvmStatic
        fun getByteFromHexStr(receiveResult: String): ByteArray {
            // Splits on single spaces, so two adjacent spaces yield an empty item that stays 0,
            // and trailing empty items are dropped. An item above FF keeps only its low byte, e.g.
            // "1FF" becomes 0xFF.
            val hex = receiveResult.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val bytes = ByteArray(hex.size)
            for (i in hex.indices) {
                try {
                    bytes[i] = hex[i].toInt(16).toByte()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return bytes
        }

        /**
         * 字节数组转10进制
         * @param b 需要转换的byte数组
         * @param length  需要转换的byte的长度
         * @return  转换后的字符串
         */
        @JvmStatic
        fun bytes2IntString(b: ByteArray, length: Int): String {
            val ret = StringBuffer()
            for (i in 0 until length) {
                ret.append(Integer.toString(b[i].toInt() and 0xFF))
            }
            return ret.toString()
        }


        /**
         * 4个字节的无符号数组转换成float
         * @param arr 需要转换的byte
         * @return  转换后的float
         */
        @JvmStatic
        fun bytes2UFloat(arr: ByteArray): Float {
            // arr[0] is the lowest byte of the IEEE 754 bit pattern, and arr must hold at least 4
            // bytes.
            return java.lang.Float.intBitsToFloat(
                arr[0].toInt() and 0xFF or (arr[1].toInt() and 0xFF shl 8) or (arr[2].toInt() and 0xFF shl 16) or (arr[3].toInt() and 0xFF shl 24)
            )
        }


        /**
         * 4个字节的带符号数组转换成float
         * @param arr 需要转换的byte
         * @return  转换后的float
         */
        @JvmStatic
        fun bytes2Float(arr: ByteArray): Float {
            // Leaving arr[3] unmasked changes nothing, since its sign-extended upper bits are
            // shifted out past bit 31.
            return java.lang.Float.intBitsToFloat(
                arr[0].toInt() and 0xFF or (arr[1].toInt() and 0xFF shl 8) or (arr[2].toInt() and 0xFF shl 16) or (arr[3].toInt() shl 24)
            )
        }


        /**
         * 将大于255的int拆分成byte数组（低位在前）
         * 255 = 0xFF;
         */
        @JvmStatic
        fun getByteArrFormInt(data: Int): ByteArray {
            // Keeps only bits 0 to 15, low byte first; e.g. 300 (0x012C) gives [0x2C, 0x01], and
            // 70000 loses its third byte.
            val content = ByteArray(2)
            content[0] = (data and 0xFF).toByte()
            content[1] = (data shr 8 and 0xFF).toByte()
            return content
        }


        /**
         * 将short转换成byte数组
         * @return 返回的转换后的byte数组
         */
        @JvmStatic
        fun short2Byte(x: Short): ByteArray {
            return byteArrayOf((x.toInt() shr 8 and 0xff).toByte(), (x.toInt() and 0xff).toByte())
        }


        /**
         * 将byte数组转成16位的short
         */
        @JvmStatic
        fun byte2Short(vararg buf: Byte): Short {
            var r: Short = 0
            for (b in buf) {
                // Each byte is shifted in below the previous ones, so (0x12, 0x34) gives 0x1234.
                // With more than two bytes only the last two survive toShort, and no bytes gives
                // 0.
                r = ((r.toInt() shl 8) or (b.toInt() and 0xff)).toShort()
            }
            return r
        }

        /**
         * 将float转成byte数组（低位在前）
         */
        @JvmStatic
        fun float2byte(f: Float): ByteArray {

            // 把float转换为byte[]
            val fbit = java.lang.Float.floatToIntBits(f)

            val b = ByteArray(4)
            for (i in 0..3) {
                // Fills b high byte first (shifts of 24, 16, 8, 0); the swap loop below reverses
                // it to low byte first.
                b[i] = (fbit shr 24 - i * 8).toByte()
            }

            // 翻转数组
            val len = b.size
            // 建立一个与源数组元素类型相同的数组
            val dest = b.copyOf()
            // 为了防止修改源数组，将源数组拷贝一份副本
            System.arraycopy(b, 0, dest, 0, len)
            var temp: Byte
            // 将顺位第i个与倒数第i个交换
            for (i in 0..1) {
                temp = dest[i]
                // 将顺位第i个与倒数第i个交换
                dest[i] = dest[len - i - 1]
                dest[len - i - 1] = temp
            }
            return dest

        }


        /**
         *
         * 字节转换为浮点
         *
         * @param b
         * 字节（至少4个字节）
         */
        @JvmStatic
        fun byte2float(vararg b: Byte): Float {
            // Read left to right, the masks 0xffff and 0xffffff clear the sign-extension bits
            // brought in by b[1] and b[2], giving the same low-byte-first result as bytes2Float.
            return java.lang.Float.intBitsToFloat(
                b[0].toInt() and 0xff or (b[1].toInt() shl 8) and 0xffff or (b[2].toInt() shl 16) and 0xffffff or (b[3].toInt() shl 24)
            )
        }

        /**
         * double 转换成byte数组
         */
        @JvmStatic
        fun double2Bytes(d: Double): ByteArray {
            val value = java.lang.Double.doubleToRawLongBits(d)
            val byteRet = ByteArray(8)
            for (i in 0..7) {
                // 8 * i binds tighter than shr, so byte i holds bits 8i to 8i+7, low byte first;
                // bytes2Double reads the same order back.
                byteRet[i] = (value shr 8 * i and 0xffL).toByte()
            }
            return byteRet
        }


        /**
         * 8字节的byte数组转成double
         */
        @JvmStatic
        fun bytes2Double(vararg arr: Byte): Double {
            var value: Long = 0
            for (i in 0..7) {
                value = value or (arr[i].toLong() and 0xff shl 8 * i)
            }
            return java.lang.Double.longBitsToDouble(value)
        }


        /**
         * 将byte转成8位的二进制字符串
         * @param data 要转换的byte
         */
        @JvmStatic
        fun byteToBinaryStr(data: Byte): String {
            // The signum 1 reads the byte as unsigned, so -1 gives "11111111", and 5 is padded to
            // "00000101".
            var result = BigInteger(1, byteArrayOf(data)).toString(2)
            while (result.length != 8) {
                result = "0$result"
            }
            return result
        }

        /**
         * 将二进制转换成10进制整数
         */
        @JvmStatic
        fun binaryToDecimal(binarySource: String): Int {
            val bigInteger = BigInteger(binarySource, 2)
            // Throws NumberFormatException for non-binary text or a value beyond Int range, such
            // as 32 ones; "101" gives 5.
            return bigInteger.toString().toInt()
        }

        /**
         * 将高低字节拼接成16位
         * @param high 高八位
         * @param low  低八位
         */
        @JvmStatic
        fun getHexFromHighAndLow(high: Int, low: Int): Int {
            return high shl 8 or low
        }


        /**
         * 将16位的字节拆解成高8位
         *
         */
        @JvmStatic
        fun getHighHex(value: Int): Int {
            // Parsed as (value and 0xFF00) shr 8, so 0x1234 gives 0x12, and the result is always 0
            // to 255.
            return value and 0xFF00 shr 8
        }


        /**
         * 计算高位字节 包含符号位
         */
        @JvmStatic
        fun getHighHexWithSymbol(value: Int): Int {
            // The arithmetic shift keeps the sign, so -256 gives -1, where getHighHex gives 0xFF.
            return value shr 8
        }


        /**
         * 将16位的字节拆分成低8位
         */
        @JvmStatic
        fun getLowHex(value: Int): Int {
            return value and 0xFF
        }

    }
}
