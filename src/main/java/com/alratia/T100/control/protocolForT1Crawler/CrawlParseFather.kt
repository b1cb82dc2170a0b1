/*
 * Finds a frame that starts with a7 7a in a received buffer and splits its body into sub-frame
 * start offsets. Subclasses call getFrameHeadPosition first and pass its result to
 * getSubFrameHeadList. When data is short or malformed, both log through Log.e and return -1 or
 * null instead of throwing.
 */
package com.alratia.T100.control.protocolForT1Crawler

import android.util.Log
import com.torvatec.socketlibrary.utils.ByteUtil

abstract class CrawlParseFather {
    private val TAG = "Peek5ParseFather"
    private val HEAD_FIRST = 0xa7
    private val HEAD_SECOND = 0x7a

    /**
     * 获得子帧头指针索引列表
     */
    protected fun getSubFrameHeadList(bytes: ByteArray, frameHeadPosition: Int): List<Int>? {
        val low = ((bytes[frameHeadPosition + 2].toUByte().toInt()) and 0xff)
        val high = ((bytes[frameHeadPosition + 3].toUByte().toInt()) and 0xff)
        // ByteUtil combines bytes head+2 and head+3 into the body length, and every later bound is
        // built from it.
        val frameLength = ByteUtil.getHexFromHighAndLow(low, high)
        // The check counts from the head offset: the array must hold at least
        // frameHeadPosition + frameLength + 2 bytes.
        if (bytes.size < frameHeadPosition + frameLength + 2) {
            log("Control parse control result data fail! error: data length is not enough2!!! frameHeadPosition = " + frameHeadPosition + " frameLength = " + frameLength + " endPosition = " + (frameHeadPosition + frameLength + 2) + " byteSize = " + bytes.size)
            return null
        }
        var resultList: MutableList<Int>? = null
        //防止下标越界和死循环
        //帧尾位置
        val endPosition = frameHeadPosition + 2 + 2 + frameLength
        //子帧现在的指针位置，起初是第一个子帧的下标
        var subFramePosition = frameHeadPosition + 4 + 2

        var subFrameType = 0
        // The end bound adds two head bytes, two length bytes and the body, so head 0 with
        // frameLength 20 ends at 24. Each sub-frame's length byte sits two bytes after its start,
        // and the next sub-frame starts at that length plus 3; a sub-frame at 6 whose byte 8 is 5
        // is followed by one at 14. Scanning stops at the bound, at the array end or at a zero
        // length byte.
        while (subFramePosition < endPosition) {
            //子帧长度所在位置
            val positionEndByte2 = subFramePosition + 2
            if (positionEndByte2 >= bytes.size) {
                break
            }
            subFrameType = ((bytes[positionEndByte2].toUByte().toInt()) and 0xff)
            if (positionEndByte2 >= endPosition) {
                break
            }
            if (subFrameType == 0) { //防止死循环
                break
            }
            if (resultList == null) {
                resultList = ArrayList()
            }
            resultList.add(subFramePosition)
            subFramePosition = subFramePosition + subFrameType + 3
        }
        if (resultList == null) {
            return null
        }
        if (resultList.size == 0) {
            log("Control parse control result data interrupt! error: subframe is zero! ")
            return null
        }
        return resultList
    }

    /**
     * 解析控制数据（包括整帧长度的检查）
     * @return 返回帧头的指针位置
     */
    protected fun getFrameHeadPosition(bytes: ByteArray, ip: String): Int {
        // Scanning stops at the first a7 7a pair in the data. Returns -1 with a hex
        // dump when none is found, and also -1 when fewer than 6 bytes follow from the head. ip is
        // used only in the log.
        var frameHeadPosition = -1
        // Only the first a7 directly followed by 7a counts; an a7 in the last position is skipped.
        for ((index, iByte) in bytes.withIndex()) {
            val toIntFirst = (iByte.toUByte().toInt()) and 0xff
            if (toIntFirst == HEAD_FIRST) {
                val position1 = index + 1
                if (position1 < bytes.size) {
                    val byteSecond = bytes[position1]
                    val toIntSecond = (byteSecond.toUByte().toInt()) and 0xff
                    if (toIntSecond == HEAD_SECOND) {
                        frameHeadPosition = index
                        break
                    }
                }
            }

        }
        if (frameHeadPosition == -1) {
            log("Control parse control result data fail! error:can't found frameHead!!!")
            val stringBuilder = StringBuilder()
            for (byte in bytes) {
                // Each byte is written as unpadded hex with two spaces after it, so 0x05 shows as
                // 5.
                stringBuilder.append(Integer.toHexString(((byte.toUByte().toInt()) and 0xff)))
                stringBuilder.append("  ")
            }
            log("$ip  $stringBuilder")
            return -1
        }
        if (bytes.size <= frameHeadPosition + 5) {
            log("Control parse control result data fail! error: data length is not enough!!! framePosition = $frameHeadPosition bytesSize = ${bytes.size}")
            return -1
        }
        return frameHeadPosition
    }

    private fun log(msg: String) {
        Log.e(TAG, "log: $msg")
    }
}
