/*
 * Decodes binary device frames that begin with a three-byte head (FE EF 00, 01 or 02) and
 * publishes the fields they carry. getFrameHeadPosition finds the first head in a buffer and
 * returns a HeaderInfo. parseChangeHead reads that head's block, fills in headLength and writes
 * the decoded fields into the shared T100CrawlInfoLiveData value before posting it.
 * getSubFrameHeadList takes a head position and a head length, finds the frame that starts after
 * them, and lists the offset of each sub-frame inside it.
 */
package com.alratia.T100.control.protocolForGarnelioCrawler

import android.util.Log

import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.datas.garnelio.GarnelioBaseInfo
import com.alratia.T100.datas.garnelio.GarnelioControlHeadInfo

import java.util.Locale

import kotlin.text.Charsets

abstract class GarnelioCrawlParseFather {
    private val Tag = "CctvqvCrawlParseFather"

    /**
     * Reads the frame found at frameHeadPosition + changeHeadLength and returns the start offset
     * of each sub-frame. It returns null if the buffer is too short or if no sub-frame is found.
     */
    protected fun getSubFrameHeadList(bytes: ByteArray, frameHeadPosition: Int, changeHeadLength: Int): List<Int>? {
        //第一帧后面可能还有帧，先这样就行，兼容一下
        var framePosition = changeHeadLength + frameHeadPosition
        val ss1 = framePosition + 3
        // Bytes 3 and 4 of the frame hold its length, so framePosition + 4 must be a valid index.
        if (framePosition + 4 >= bytes.size) {
            log("Control parse control result data fail! error: data length is not enough for sub frame length")
            return null
        }
        val dataLength1 = (bytes[ss1].toInt() and 0xff)
        val dataLength2 = (bytes[framePosition + 4].toInt() and 0xff)
        val frameLength = ControlByteUtil.getHexFromHighAndLow(dataLength1, dataLength2) + 3 //3是从定义帧头开始到长度字符前的长度
        // The offset the sub-frame walk must stay below. For example, with the frame at F and a
        // length value of 10, frameLength is 13 and position is F+17.
        val position = framePosition + frameLength + 4


        if (bytes.size < position) {
            log("Control parse control result data fail! error: data length is not enough2!!! frameHeadPosition = $frameHeadPosition frameLength = $frameLength endPosition = ${frameHeadPosition + frameLength + 2} byteSize = ${bytes.size}")
            return null
        }
        // The first sub-frame starts 6 bytes into the frame.
        framePosition += 6 //从cmd开始
        val subFrameHeadList = mutableListOf<Int>()
        // Each sub-frame keeps its data length in its third byte and takes 3 + that length bytes.
        // In the F example, a sub-frame at F+6 with length 4 leads to the next one at F+13, and
        // one there with length 2 moves framePosition to F+18, which ends the loop.
        while (framePosition < position) {

            // This check protects the array read, while the check after it keeps the sub-frame
            // inside the frame's declared end.
            if (framePosition + 2 >= bytes.size) break
            val subDataLength = (bytes[framePosition + 2].toInt() and 0xff)
            if (framePosition + 2 >= position) break
            //fe ef 00 00 00 02前面长度3 加上返回的数据长度
            if (subDataLength == 0) break
            subFrameHeadList += framePosition
            framePosition += 3 + subDataLength

        }
        if (subFrameHeadList.size == 0) return null
        return subFrameHeadList
    }


    /**
     * 帧头的位置、长度和类型
     */

    data class HeaderInfo(var headPosition: Int = 0, var headLength: Int = 0, var headStr: String = "", var error: String = "")

    /**
     * Reads the two length bytes after the head and stores that length + 2 in headInfo.headLength.
     * It returns false if the buffer holds fewer than head + 5 + length bytes. For FE EF 00 and FE
     * EF 01 it decodes fields at fixed offsets from the head and returns false when their first
     * field is non-zero. Any other head returns true once the length check passes.
     */
    fun parseChangeHead(bytes: ByteArray, headInfo: HeaderInfo): Boolean {
        val headStr = headInfo.headStr
        var changeHeadStartPosition = headInfo.headPosition
        if (bytes.size < 4) return false
        /**
         * The length bytes sit at headPosition + 3 and + 4, so both must be inside the buffer.
         */
        if (changeHeadStartPosition < 0 || changeHeadStartPosition + 4 >= bytes.size) return false
        val ss1dataLength1 = (bytes[changeHeadStartPosition + 3].toInt() and 0xff)
        val ss1dataLength2 = (bytes[changeHeadStartPosition + 4].toInt() and 0xff)
        val changeHeadLength = ControlByteUtil.getHexFromHighAndLow(ss1dataLength1, ss1dataLength2)
        headInfo.headLength = changeHeadLength + 2  //fe ef 00 + 长度就是自身了，把后面的数据个数都加上就行
        if (bytes.size >= changeHeadStartPosition + 5 + changeHeadLength) {
            if (headStr == Request_Head) {
                // This block is laid out as status at +5, a 10-byte ASCII name at +6, an 8-byte
                // ASCII id at +16, the kind at +24, a 5-byte id at +25, controlIp at +30, 3 date
                // bytes at +31 and appointIp at +34, so 35 bytes from the head are needed.
                if (bytes.size < changeHeadStartPosition + 35) return false
                val status = (bytes[changeHeadStartPosition + 5].toInt() and 0xff)
                val devNickname = ByteArray(10)
                System.arraycopy(bytes, changeHeadStartPosition + 6, devNickname, 0, devNickname.size)

                var devNicknameText = String(devNickname, Charsets.US_ASCII)

                val devUid = ByteArray(8)
                System.arraycopy(bytes, changeHeadStartPosition + 16, devUid, 0, devUid.size)
                var devUidText = String(devUid, Charsets.US_ASCII)

                val devKind = (bytes[changeHeadStartPosition + 24].toInt() and 0xff)
                val devUuidArr = ByteArray(5)
                System.arraycopy(bytes, changeHeadStartPosition + 25, devUuidArr, 0, devUuidArr.size)
                val devUuid = getUidStr(devUuidArr)

                val controlIp = (bytes[changeHeadStartPosition + 30].toInt() and 0xff)
                val deviceTimeArr = ByteArray(3)
                System.arraycopy(
                    bytes,
                    changeHeadStartPosition + 31,
                    deviceTimeArr,
                    0,
                    deviceTimeArr.size
                )


                val appointIp = (bytes[changeHeadStartPosition + 34].toInt() and 0xff)
                val deviceTimeInt0 = (deviceTimeArr[0].toInt() and 0xff)
                val deviceTimeInt1 = (deviceTimeArr[1].toInt() and 0xff)
                val deviceTimeInt2 = (deviceTimeArr[2].toInt() and 0xff)

                val devKeepTime = ControlByteUtil.getRegisterDate(
                    deviceTimeInt0,
                    deviceTimeInt1,
                    deviceTimeInt2
                )


                // crawlInfo.contorlIp is set from the byte at +34, not from the one at +30.
                T100CrawlInfoLiveData.getInstance().value?.crawlInfo?.apply {
                    contorlIp = appointIp
                }
                T100CrawlInfoLiveData.getInstance().value?.crawlInfo?.apply {
                    deviceKind = devKind
                }
                val crawlInfo = T100CrawlInfoLiveData.getInstance().value

                crawlInfo?.garnelioBaseInfo =
                    GarnelioBaseInfo(
                        status,
                        devNicknameText,
                        devUidText,
                        devKind,
                        devUuid,
                        controlIp,
                        devKeepTime,
                        appointIp,
                    ).apply {
                        this.calibrationUid = devUuid
                    }
                // The value is changed in place and then posted again, so observers are notified
                // of the new fields. postValue hands the update to the main thread.
                T100CrawlInfoLiveData.getInstance().postValue(T100CrawlInfoLiveData.getInstance().value)
                // The fields are published before the status is checked, so a non-zero status
                // still leaves the new data in the LiveData.
                if (status != 0) {

                    return false
                }
            } else if (headStr == Control_Head) {
                //第一个字节是status
                if (bytes.size < changeHeadStartPosition + 28) return false
                // This block is laid out as the status byte at +5, two 8-byte fields at +6 and
                // +14, authorIp at +22, the kind at +23, 3 date bytes at +24 and appointIp at +27,
                // which is why 28 bytes are required.
                val serveAddr = (bytes[changeHeadStartPosition + 5].toInt() and 0xff)
                val serveAddr2 = ByteArray(8)
                System.arraycopy(bytes, changeHeadStartPosition + 6, serveAddr2, 0, serveAddr2.size)
                val serveAddrConnect2 = ByteArray(8)
                System.arraycopy(
                    bytes,
                    changeHeadStartPosition + 14,
                    serveAddrConnect2,
                    0,
                    serveAddrConnect2.size
                )
                val authorIp = (bytes[changeHeadStartPosition + 22].toInt() and 0xff)
                val devKind = (bytes[changeHeadStartPosition + 23].toInt() and 0xff)
                val centerTimeArr = ByteArray(3)
                System.arraycopy(
                    bytes,
                    changeHeadStartPosition + 24,
                    centerTimeArr,
                    0,
                    centerTimeArr.size
                )
                val appointIp = (bytes[changeHeadStartPosition + 27].toInt() and 0xff)

                val centerTimeInt0 = (centerTimeArr[0].toInt() and 0xff)
                val centerTimeInt1 = (centerTimeArr[1].toInt() and 0xff)
                val centerTimeInt2 = (centerTimeArr[2].toInt() and 0xff)

                val centerKeepTime = ControlByteUtil.getRegisterDate(
                    centerTimeInt0,
                    centerTimeInt1,
                    centerTimeInt2
                )

                // Whole days left until the decoded date, truncated. For example, 36 hours left is
                // 129,600,000 ms, which gives 1 day. A date already past gives 0 below.
                val remainTime = centerKeepTime - System.currentTimeMillis()
                val keepDay = (remainTime / 1000 / 60 / 60 / 24).toInt()
                T100CrawlInfoLiveData.getInstance().value?.crawlInfo?.apply {
                    contorlIp = authorIp
                }
                // This updates the garnelioBaseInfo created by an earlier FE EF 00 parse. If none
                // exists yet, nothing changes.
                T100CrawlInfoLiveData.getInstance().value?.garnelioBaseInfo?.apply {
                    this.authorIp = authorIp
                }


                T100CrawlInfoLiveData.getInstance().value?.apply {
                    this.garnelioControlHeadInfo =
                        GarnelioControlHeadInfo(
                            serveAddr,
                            ControlByteUtil.byteArrToTimeLong(serveAddr2),
                            ControlByteUtil.byteArrToTimeLong(serveAddrConnect2),
                            authorIp,
                            devKind,
                            centerKeepTime,
                            appointIp,
                            if (remainTime < 0) 0 else keepDay
                        )
                }

                T100CrawlInfoLiveData.getInstance().value?.crawlInfo?.apply {
                    contorlIp = authorIp
                }
                T100CrawlInfoLiveData.getInstance()
                    .postValue(T100CrawlInfoLiveData.getInstance().value)
                // As in the other branch, a non-zero first byte returns false only after the data
                // has been posted.
                if (serveAddr != 0) {

                    return false
                }
            }

        } else {
            return false
        }
        return true
    }

    //把uid的字节转为十六进制字符串
    private fun getUidStr(devUidArr: ByteArray): String {
        // Writes each byte as two lowercase hex digits, padding single digits with a leading zero.
        // For example, 0x0A becomes "0a", so 5 bytes give 10 characters.
        val stringBuffer = StringBuffer()
        var temp: String
        for (b in devUidArr) {
            // 将每个字节与0xFF进行与运算，然后转化为10进制，然后借助于Integer再转化为16进制
            temp = Integer.toHexString(b.toInt() and 0xff)
            if (1 == temp.length) {
                stringBuffer.append("0")
            }
            stringBuffer.append(temp)
        }
        return stringBuffer.toString()
    }

    /**
     * Scans from the start and returns the first index whose three bytes, turned into upper-case
     * hex text, match one of the companion head strings. headLength is left at 0 for
     * parseChangeHead to fill in.
     */
    protected fun getFrameHeadPosition(bytes: ByteArray, ip: String): HeaderInfo? {
        for (tempPosition in bytes.indices) {
            // The last two indices cannot start a three-byte head, so they are skipped.
            if (tempPosition + 2 >= bytes.size) {
                continue
            }
            val headByteTemp = byteArrayOf(bytes[tempPosition], bytes[tempPosition + 1], bytes[tempPosition + 2])
            val s = ControlByteUtil.bytes2HexString(headByteTemp, 3)
            //比对指令头的指令类型
            val h = s.uppercase(Locale.getDefault())
            if (h == Control_Head) return HeaderInfo(tempPosition, 0, Control_Head)
            if (h == Setting_Head) return HeaderInfo(tempPosition, 0, Setting_Head)
            if (h == Request_Head) return HeaderInfo(tempPosition, 0, Request_Head)
        }
        log("Control parse control result data fail! error:can't found frameHead!!!")
        // When no head is found, the whole buffer is logged as unpadded hex separated by two
        // spaces, prefixed with ip.
        val stringBuilder = java.lang.StringBuilder()
        bytes.forEach {
            stringBuilder.append(Integer.toHexString(it.toInt() and 0xFF)).append("  ")
        }
        log("$ip  $stringBuilder")
        return null
    }


    /**
     * Every message goes out at error level.
     */
    private fun log(msg: String) {
        Log.e(Tag, "log: $msg")
    }

    /**
     * These are compared with the text produced in getFrameHeadPosition, so the spacing and case
     * must match that output.
     */
    companion object {
        val Request_Head = "FE EF 00"
        val Control_Head = "FE EF 01"
        val Setting_Head = "FE EF 02"
    }
}
