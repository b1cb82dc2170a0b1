/*
 * Reassembles crawler TCP responses into whole frames, checks them and copies the decoded
 * telemetry and settings into the T100CrawlInfo held by T100CrawlInfoLiveData. Incoming chunks go
 * to parseF, which keeps them as uppercase hex text. A chunk containing one of the three heads
 * starts a new frame and hands the previously buffered frame to parse, so each frame is decoded
 * only when the next one begins. parse locates the head, checks and trims the frame by its length
 * fields and CRC, then walks its sub frames and dispatches each one by head type and order byte to
 * the control or setting decoder. The instance lock taken by parseF and reset covers the buffer
 * and the throttled error logging, because parse and its helpers are reached only from parseF.
 */
package com.alratia.T100.control.protocolForGarnelioCrawler

import android.util.Log

import com.alratia.T100.control.helper.ControlByteUtil.Companion.bytes2HexString
import com.alratia.T100.control.helper.ControlByteUtil.Companion.getByteFromHexStr
import com.alratia.T100.control.helper.ControlByteUtil.Companion.getHexFromHighAndLow
import com.alratia.T100.control.helper.ControlByteUtil.Companion.getVersion
import com.alratia.T100.control.helper.CrawlerAngleOffsetCodec
import com.alratia.T100.control.helper.CrawlerGyroCalibrationStore
import com.alratia.T100.datas.T100CrawlInfo
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.utils.NumberUtil.getDecimalDit

import java.util.Locale

/**
 * Decodes crawler responses that start with one of the three heads from GarnelioCrawlParseFather and
 * writes the decoded values into the shared T100CrawlInfo.
 */
class GarnelioCrawlControlParser : GarnelioCrawlParseFather() {


    /**
     * Hex text of the frame being collected. A chunk carrying a head sets it, head-less chunks
     * extend it, and the next head consumes it. Empty means no frame is pending, and head-less
     * chunks are then dropped.
     */
    private var mRebackData = ""

    private val TAG = "CctvqvCrawlParser"

    /**
     * Returns true only when a buffered frame was decoded and posted. The chunk that triggers
     * parsing is never parsed itself; it becomes the new buffer instead. Example: chunk A (head),
     * then chunk B (no head), then chunk C (head) parses A and B joined with a space when C
     * arrives, and C waits for the next head. Null input returns false without touching the
     * buffer.
     */
    @Synchronized
    fun parseF(bytes: ByteArray?, servIp: String?): Boolean {

        if (bytes == null) {
            return false
        }
        val tcpDeal = bytes2HexString(bytes, bytes.size)
        val tcpDealU = tcpDeal.uppercase(Locale.getDefault())

        // The head test is a substring search over the whole chunk's hex text, so a head anywhere
        // in the chunk counts, not only at its start.
        if (tcpDealU.contains(Control_Head) || tcpDealU.contains(Request_Head) || tcpDealU.contains(
                Setting_Head)
        ) {

            if (mRebackData.isEmpty()) {
                mRebackData = tcpDealU
            } else {
                // The old buffer is decoded before it is overwritten with the new chunk. Swapping
                // these two lines would parse the chunk that just arrived and lose the pending
                // frame.
                val tcpFrameParse = getByteFromHexStr(mRebackData)
                mRebackData = tcpDealU
                // servIp becomes parse's deviceInfo; when it is null or empty, parse returns
                // false.
                return parse(tcpFrameParse, servIp)
            }
            return false
        } else {
            if (mRebackData.isNotEmpty()) {
                // Continuation of the pending frame. It is appended only while a frame is pending,
                // so head-less data before the first head is discarded.
                mRebackData = "$mRebackData $tcpDealU"
            }
            return false
        }
    }

    /**
     * Drops any pending partial frame so the next head-bearing chunk starts fresh. It shares
     * parseF's lock, so it cannot interleave with a buffer swap.
     */
    @Synchronized
    fun reset() {
        mRebackData = ""
    }


    /**
     * Returns true only for control and setting frames that passed the layout checks, had at least
     * one sub frame and were posted to T100CrawlInfoLiveData. Request frames go to parseChangeHead
     * and always return false, so they never post.
     */
    private fun parse(bytes: ByteArray, deviceInfo: String?): Boolean {
        if (bytes.isEmpty() || deviceInfo.isNullOrEmpty()) {
            return false
        }

        // getFrameHeadPosition yields the head kind, its index in bytes and headLength; a null
        // result aborts the parse.
        val headerInfo = getFrameHeadPosition(bytes, deviceInfo)
        if (headerInfo == null) {
            Log.e(TAG, "获取帧头失败！")
            return false
        }
        if (headerInfo.headStr == Request_Head) {
            // Request frames are only checked for a complete variable header; they have no sub
            // frames to walk.
            if (!hasCompleteRequestHead(bytes, headerInfo)) {
                return false
            }

            parseChangeHead(bytes, headerInfo)
            return false
        }
        // Setting frames get their full layout, including validated sub frame positions, up front.
        // Any other head falls through to getCompleteFrameBytes, which trims the frame by its
        // declared lengths.
        val settingFrameLayout = if (headerInfo.headStr == Setting_Head) {
            getSettingFrameLayout(bytes, headerInfo) ?: return false
        } else {
            null
        }
        // frameBytes starts at the same index as bytes, whether trimmed or not, so
        // headerInfo.headPosition and the sub frame positions stay valid in it.
        val frameBytes = settingFrameLayout?.frameBytes ?: getCompleteFrameBytes(bytes, headerInfo)
        if (frameBytes == null) {
            return false
        }

        // parseChangeHead must accept the frame before any sub frame is decoded; a false result
        // leaves T100CrawlInfo untouched.
        if (!parseChangeHead(frameBytes, headerInfo)) {
            return false
        }

        val headLength = headerInfo.headLength

        // Setting frames reuse the positions already found by getSettingFrameLayout; control
        // frames have theirs located by getSubFrameHeadList.
        val subFrameHeadList = settingFrameLayout?.subFrameHeadPositions
            ?: getSubFrameHeadList(frameBytes, headerInfo.headPosition, headLength)

        if (subFrameHeadList.isNullOrEmpty()) {
            Log.e(TAG, "获取子帧位置失败----")
            return false
        }

        // The current LiveData value is changed in place and posted again below. When it is null,
        // the safe calls skip every field write, yet null is still posted.
        var t1CrawlInfo: T100CrawlInfo? = T100CrawlInfoLiveData.getInstance().value
        if (t1CrawlInfo != null) {
            t1CrawlInfo.resultCommand = bytes2HexString(frameBytes, frameBytes.size)
        }
        for (frameHeadPosition in subFrameHeadList) {
            // Each sub frame head needs its order byte at +1 and its length byte at +2 inside the
            // frame. A bad position is logged and skipped rather than ending the parse.
            if (frameHeadPosition < 0 || frameHeadPosition + 2 >= frameBytes.size) {
                logFrameError("子帧头位置越界，位置=$frameHeadPosition，实际长度=${frameBytes.size}")
                continue
            }
            // The decoders receive the index of the length byte as startSubIndex, so their data
            // offsets begin at +1. Example: a head at 40 gives the order at 41, the length at 42
            // and the first data byte at 43.
            val subframeLength: Int = frameBytes[frameHeadPosition + 2].toUByte().toInt()

            val frameOrder: Int = frameBytes[frameHeadPosition + 1].toUByte().toInt()

            // Control and setting frames share this walk; request frames returned earlier and
            // never reach it.
            when (headerInfo.headStr) {

                Control_Head -> parseControlSubFrame(
                    deviceInfo,
                    frameHeadPosition + 2,
                    subframeLength,
                    frameOrder,
                    frameBytes,
                    t1CrawlInfo
                )

                Setting_Head -> parseSettingSubFrame(
                    deviceInfo,
                    frameHeadPosition + 2,
                    subframeLength,
                    frameOrder,
                    frameBytes,
                    t1CrawlInfo
                )
                else -> {}
            }

        }

        // Marked online after every decoded control or setting frame, even if no sub frame matched
        // a known order.
        if (t1CrawlInfo != null) {
            t1CrawlInfo.crawlStateOnline = true
        }
        // postValue delivers on the main thread later, while the same object keeps being changed
        // by following frames.
        T100CrawlInfoLiveData.getInstance().postValue(t1CrawlInfo)
        return true
    }


    /**
     * Layout: a head byte, two further bytes, then a two-byte length at headPosition + 3 followed
     * by that many header bytes. Example: a head at 0 with a declared length of 30 ends at 0 + 1 +
     * 2 + 2 + 30 = 35, so at least 35 bytes are needed. Lengths under REQUEST_HEAD_MIN_LENGTH are
     * rejected even when the bytes are present.
     */
    private fun hasCompleteRequestHead(bytes: ByteArray, headerInfo: HeaderInfo): Boolean {
        val lenPosition = headerInfo.headPosition + 3
        // Both length bytes must exist before they are read, and a negative head position is
        // rejected here instead of indexing out of range.
        if (headerInfo.headPosition < 0 || lenPosition + 1 >= bytes.size) {
            logFrameError("查询响应长度不足，无法读取可变帧头长度")
            return false
        }
        val frameLength = getHexFromHighAndLow(
            bytes[lenPosition].toUByte().toInt(),
            bytes[lenPosition + 1].toUByte().toInt()
        )
        val frameEndPosition = headerInfo.headPosition + 1 + 2 + 2 + frameLength
        if (frameLength >= REQUEST_HEAD_MIN_LENGTH && frameEndPosition <= bytes.size) {
            return true
        }
        logFrameError("查询响应可变帧头不完整，声明长度=$frameLength，实际长度=${bytes.size}")
        return false
    }

    /**
     * Returns the frame cut to head, variable header, two-byte data length, data and CRC, or null
     * when any part is missing. Example: a head at 0 with header length 10 puts the data length at
     * 15 and 16 and frameEndPosition at 17. With a data length of 40, the real end is 17 + 40 + 2
     * = 59, so bytes must hold at least 59 entries and anything after is dropped.
     */
    private fun getCompleteFrameBytes(bytes: ByteArray, headerInfo: HeaderInfo): ByteArray? {
        val lenPosition = headerInfo.headPosition + 3
        if (headerInfo.headPosition < 0 || lenPosition + 1 >= bytes.size) {
            logFrameError("状态响应长度不足，无法读取可变帧头长度")
            return null
        }

        val frameLength = getHexFromHighAndLow(
            bytes[lenPosition].toUByte().toInt(),
            bytes[lenPosition + 1].toUByte().toInt()
        )
        // This is the same header end as the request check (headPosition + 5 + frameLength) plus
        // the two data length bytes.
        val frameEndPosition = headerInfo.headPosition + 1 + 2 + frameLength + 4
        val dataLenPosition = frameEndPosition - 2
        val dataLenPositionEnd = frameEndPosition - 1
        if (dataLenPositionEnd >= bytes.size) {
            logFrameError("状态响应长度不足，无法读取数据区长度")
            return null
        }

        val dataLength = getHexFromHighAndLow(
            bytes[dataLenPosition].toUByte().toInt(),
            bytes[dataLenPositionEnd].toUByte().toInt()
        )
        val realFrameEndPosition = frameEndPosition + dataLength + CRC_LENGTH
        if (realFrameEndPosition > bytes.size) {
            logFrameError("状态响应不完整，声明长度=$realFrameEndPosition，实际长度=${bytes.size}")
            return null
        }
        // A CRC mismatch is only logged; the frame is still returned and decoded.
        if (!isCrcValid(bytes, headerInfo.headPosition, realFrameEndPosition)) {
            logFrameError("状态响应 CRC 不一致，按兼容模式继续解析")
        }
        // No copy is made when the frame fills the buffer exactly; otherwise trailing bytes are
        // cut off.
        if (realFrameEndPosition == bytes.size) {
            return bytes
        }
        return bytes.copyOf(realFrameEndPosition)
    }

    /**
     * Walks a setting frame after its variable header: two data length bytes, a sub frame count
     * byte, then the sub frames, then a two-byte CRC. Each sub frame is a 0xFF head, an order
     * byte, a length byte L and L data bytes. Returns null on a zero count, a wrong head, a zero
     * length or a sub frame that would overlap the CRC.
     */
    private fun getSettingFrameLayout(
        bytes: ByteArray,
        headerInfo: HeaderInfo
    ): SettingFrameLayout? {
        val lenPosition = headerInfo.headPosition + 3
        if (headerInfo.headPosition < 0 || lenPosition + 1 >= bytes.size) {
            logFrameError("设置响应长度不足，无法读取可变帧头长度")
            return null
        }

        val frameLength = getHexFromHighAndLow(
            bytes[lenPosition].toUByte().toInt(),
            bytes[lenPosition + 1].toUByte().toInt()
        )
        var position = headerInfo.headPosition + 1 + 2 + 2 + frameLength
        val dataLenPosition = position
        val dataLenPositionEnd = position + 1
        val subFrameCountPosition = position + 2
        if (subFrameCountPosition >= bytes.size) {
            logFrameError("设置响应长度不足，无法读取子帧数量")
            return null
        }

        val dataLength = getHexFromHighAndLow(
            bytes[dataLenPosition].toUByte().toInt(),
            bytes[dataLenPositionEnd].toUByte().toInt()
        )
        val subFrameCount = bytes[subFrameCountPosition].toUByte().toInt()
        if (subFrameCount == 0) {
            logFrameError("设置响应子帧数量为0")
            return null
        }

        val subFrameHeadPositions = ArrayList<Int>(subFrameCount)
        // Skips the data length and count bytes to reach the first sub frame head.
        position += 3
        for (subIndex in 0 until subFrameCount) {
            val frameHeadPosition = position
            val dataPosition = position + 2
            if (dataPosition >= bytes.size) {
                logFrameError("设置响应子帧头不完整，子帧序号=${subIndex + 1}")
                return null
            }
            val frameHead = bytes[frameHeadPosition].toUByte().toInt()
            if (frameHead != SUB_FRAME_HEAD) {
                logFrameError("设置响应子帧头错误，子帧序号=${subIndex + 1}")
                return null
            }
            val subFrameLength = bytes[dataPosition].toUByte().toInt()
            if (subFrameLength == 0) {
                logFrameError("设置响应子帧长度为0，子帧序号=${subIndex + 1}")
                return null
            }
            // The next head is 3 + L bytes later. Example: a first head at 18 with L = 8 puts data
            // at 21..28 and the next head at 29. With 31 bytes, 29 <= 31 - 2 holds, so the sub
            // frame fits.
            position = dataPosition + subFrameLength + 1
            if (position > bytes.size - CRC_LENGTH) {
                logFrameError("设置响应子帧数据不完整，子帧序号=${subIndex + 1}")
                return null
            }
            subFrameHeadPositions.add(frameHeadPosition)
        }

        // actualDataLength counts the count byte and all sub frames. Continuing the example: one
        // sub frame ending at 29 with the count at 17 gives 12 = 1 + 3 + 8, and the frame ends at
        // 31 after the CRC.
        val realFrameEndPosition = position + CRC_LENGTH
        val actualDataLength = position - subFrameCountPosition
        val crcValid = isCrcValid(bytes, headerInfo.headPosition, realFrameEndPosition)
        // The frame is dropped only when the declared length and the CRC both disagree; either one
        // alone is logged and tolerated.
        if (dataLength != actualDataLength && !crcValid) {
            logFrameError(
                "设置响应长度不一致且 CRC 错误，声明数据长度=$dataLength，实际数据长度=$actualDataLength"
            )
            return null
        }
        if (dataLength != actualDataLength) {
            logFrameError(
                "设置响应兼容旧固件长度，声明数据长度=$dataLength，实际数据长度=$actualDataLength，帧长度=$realFrameEndPosition"
            )
        } else if (!crcValid) {
            logFrameError("设置响应 CRC 不一致，按兼容模式继续解析")
        }

        val frameBytes = if (realFrameEndPosition == bytes.size) {
            bytes
        } else {
            bytes.copyOf(realFrameEndPosition)
        }
        return SettingFrameLayout(frameBytes, subFrameHeadPositions)
    }

    /**
     * Throttles warnings. A message within FRAME_ERROR_LOG_INTERVAL_MS of the last one written is
     * dropped and does not restart the window, so at most one warning per five seconds reaches the
     * log. It runs only under parseF's lock, which keeps mLastFrameErrorLogTime consistent.
     */
    private fun logFrameError(message: String) {
        val now = System.currentTimeMillis()
        if (now - mLastFrameErrorLogTime < FRAME_ERROR_LOG_INTERVAL_MS) {
            return
        }
        mLastFrameErrorLogTime = now
        Log.w(TAG, message)
    }

    /**
     * CRC-16 with initial value 0xFFFF and reflected polynomial 0xA001 (the Modbus variant),
     * computed over the bytes from startPosition up to the two CRC bytes. The stored CRC is read
     * high byte first, then low byte. Callers must keep frameEndPosition within bytes; a range
     * shorter than two bytes returns false.
     */
    private fun isCrcValid(bytes: ByteArray, startPosition: Int, frameEndPosition: Int): Boolean {
        if (frameEndPosition - startPosition < CRC_LENGTH) {
            return false
        }
        var crc = 0xFFFF
        val crcTargetPosition = frameEndPosition - CRC_LENGTH
        // Each byte is XORed into the low bits and shifted out one bit at a time; shifting out a 1
        // applies the polynomial.
        for (index in startPosition until crcTargetPosition) {
            crc = crc xor (bytes[index].toUByte().toInt())
            for (bit in 0 until 8) {
                if ((crc and 0x0001) == 1) {
                    crc = (crc ushr 1) xor 0xA001
                } else {
                    crc = crc ushr 1
                }
            }
        }
        val high = bytes[frameEndPosition - CRC_LENGTH].toUByte().toInt()
        val low = bytes[frameEndPosition - CRC_LENGTH + 1].toUByte().toInt()
        return high == ((crc ushr 8) and 0xFF) && low == (crc and 0xFF)
    }

    /**
     * Result of getSettingFrameLayout: the frame, trimmed or not, and the absolute index of each
     * sub frame head in it, in frame order.
     */
    private data class SettingFrameLayout(
        val frameBytes: ByteArray,
        val subFrameHeadPositions: List<Int>
    )


    // 设置响应 → 灯控和底盘角度补偿
    private fun parseSettingSubFrame(
        deviceInfo: String?,
        startSubIndex: Int,
        subframeLength: Int,
        frameOrder: Int,
        bytes: ByteArray,
        t1CrawlInfo: T100CrawlInfo?
    ) {


        /**
         * startSubIndex is the sub frame's length byte. Order 1 carries the two angle offsets and
         * the maximum motor current, and order 2 carries the current, maximum and minimum power of
         * four lights; other orders are ignored. Checking only subframeLength is enough because
         * getSettingFrameLayout already confirmed that each sub frame's data lies inside the
         * frame.
         */
        when (frameOrder) {
            1 -> {
                // Both length guards return before any write, so a short sub frame leaves the
                // previous values in place.
                if (subframeLength < SETTING_BASE_INFO_LENGTH) {
                    logFrameError("设置响应基础信息长度不足，实际长度=$subframeLength")
                    return
                }
                // The high bytes here are passed sign-extended by toInt (0x80..0xFF arrive as
                // -128..-1) while the low bytes are unsigned, and CrawlerAngleOffsetCodec.decode
                // then turns the raw value into an offset.
                val currMotorAngle =
                    getHexFromHighAndLow(bytes[startSubIndex + 1].toInt(), bytes[startSubIndex + 2].toUByte().toInt())
                val pitchAngleOffset = CrawlerAngleOffsetCodec.decode(currMotorAngle)
                val rollAngleOffset =
                    CrawlerAngleOffsetCodec.decode(getHexFromHighAndLow(bytes[startSubIndex + 3].toInt(), bytes[startSubIndex + 4].toUByte().toInt()))
                val maxElect =
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 5].toUByte().toInt(),
                        bytes[startSubIndex + 6].toUByte().toInt()
                    )

                val motorControlMode = bytes[startSubIndex + 7].toUByte().toInt()


                t1CrawlInfo?.basePlateInfo?.updateMotorMaxControlElect(maxElect)
                t1CrawlInfo?.crawlSetStateInfo?.updateCrawlerAngleOffsets(pitchAngleOffset, rollAngleOffset)
            }

            2 -> {
                if (subframeLength < SETTING_LIGHT_INFO_LENGTH) {
                    logFrameError("设置响应灯光信息长度不足，实际长度=$subframeLength")
                    return
                }
                // Twelve single unsigned bytes, three per light in current, maximum, minimum
                // order, for the PTZ, front, plus and back lights.
                val lightPtzPowerCur = bytes[startSubIndex + 1].toUByte().toInt()
                val lightPtzPowerMax = bytes[startSubIndex + 2].toUByte().toInt()
                val lightPtzPowerMin = bytes[startSubIndex + 3].toUByte().toInt()
                val lightFrontPowerCur = bytes[startSubIndex + 4].toUByte().toInt()
                val lightFrontPowerMax = bytes[startSubIndex + 5].toUByte().toInt()
                val lightFrontPowerMin = bytes[startSubIndex + 6].toUByte().toInt()
                val lightPlusPowerCur = bytes[startSubIndex + 7].toUByte().toInt()
                val lightPlusPowerMax = bytes[startSubIndex + 8].toUByte().toInt()
                val lightPlusPowerMin = bytes[startSubIndex + 9].toUByte().toInt()
                val lightBackPowerCur = bytes[startSubIndex + 10].toUByte().toInt()
                val lightBackPowerMax = bytes[startSubIndex + 11].toUByte().toInt()
                val lightBackPowerMin = bytes[startSubIndex + 12].toUByte().toInt()
                t1CrawlInfo?.crawlSetStateInfo?.lightPtzPowerCur = lightPtzPowerCur
                t1CrawlInfo?.crawlSetStateInfo?.lightPtzPowerMax = lightPtzPowerMax
                t1CrawlInfo?.crawlSetStateInfo?.lightPtzPowerMin = lightPtzPowerMin
                t1CrawlInfo?.crawlSetStateInfo?.lightFrontPowerCur = lightFrontPowerCur
                t1CrawlInfo?.crawlSetStateInfo?.lightFrontPowerMax = lightFrontPowerMax
                t1CrawlInfo?.crawlSetStateInfo?.lightFrontPowerMin = lightFrontPowerMin
                t1CrawlInfo?.crawlSetStateInfo?.lightPlusPowerCur = lightPlusPowerCur
                t1CrawlInfo?.crawlSetStateInfo?.lightPlusPowerMax = lightPlusPowerMax
                t1CrawlInfo?.crawlSetStateInfo?.lightPlusPowerMin = lightPlusPowerMin
                t1CrawlInfo?.crawlSetStateInfo?.lightBackPowerCur = lightBackPowerCur
                t1CrawlInfo?.crawlSetStateInfo?.lightBackPowerMax = lightBackPowerMax
                t1CrawlInfo?.crawlSetStateInfo?.lightBackPowerMin = lightBackPowerMin
            }
        }

    }


    /**
     * Decodes one status sub frame by its order byte (1 to 11) into the crawl, base plate, PTZ,
     * lift, settings and battery parts of T100CrawlInfo. Multi-byte values are read high byte
     * first; a high byte taken with toInt keeps its sign, while one taken through toUByte does
     * not. Scaled values divide the raw number by 10 or 100 before getDecimalDit, and some are
     * truncated back to Int when stored.
     */
    private fun parseControlSubFrame(
        deviceInfo: String?,
        startSubIndex: Int,
        subframeLength: Int,
        frameOrder: Int,
        bytes: ByteArray,
        t1CrawlInfo: T100CrawlInfo?
    ) {

        // The highest offset after the length byte that each order reads, so one check covers
        // every index used below. An unknown order maps to 0 and is then ignored by the when.
        val lastOffset = when (frameOrder) {
            1 -> 8
            2 -> 23
            3 -> 20
            4 -> 15
            5 -> 5
            6 -> 16
            7 -> 2
            8 -> 11
            9 -> 10
            10 -> 4
            11 -> 4
            else -> 0
        }
        // This check is against the end of the frame buffer, not against subframeLength.
        if (startSubIndex < 0 || startSubIndex + lastOffset >= bytes.size) {
            logFrameError("状态响应子帧数据不完整，子帧序号=$frameOrder，实际长度=${bytes.size}")
            return
        }

        when (frameOrder) {
            1 -> {


                // Order 1: one unsigned byte per field.
                val deviceKind = bytes[startSubIndex + 1].toUByte().toInt()
                val devState = bytes[startSubIndex + 2].toUByte().toInt()
                val lightPlusState = bytes[startSubIndex + 3].toUByte().toInt()
                val liftCranKind = bytes[startSubIndex + 4].toUByte().toInt()
                val liftCranStateOnline = bytes[startSubIndex + 5].toUByte().toInt()
                val ptzKind = bytes[startSubIndex + 6].toUByte().toInt()
                val ptzCameraType = bytes[startSubIndex + 7].toUByte().toInt()
                val boardOnline = bytes[startSubIndex + 8].toUByte().toInt()
                val frontCameraType = bytes[startSubIndex + 8].toUByte().toInt()
                val backCameraType = bytes[startSubIndex + 8].toUByte().toInt()
                val connectionNum = bytes[startSubIndex + 8].toUByte().toInt()

                t1CrawlInfo?.ptzInfo?.lightPlusState = lightPlusState
                t1CrawlInfo?.liftInfo?.liftOnline  = liftCranStateOnline
                t1CrawlInfo?.ptzInfo?.mainBoardOnline = boardOnline
                t1CrawlInfo?.ptzInfo?.backBoardOnline = boardOnline


                t1CrawlInfo?.crawlInfo?.deviceKind = deviceKind
                t1CrawlInfo?.crawlInfo?.devState = devState
                t1CrawlInfo?.crawlInfo?.ptzKind = ptzKind
                t1CrawlInfo?.crawlInfo?.liftCranKind = liftCranKind
                t1CrawlInfo?.crawlInfo?.ptzCameraType = ptzCameraType
                t1CrawlInfo?.crawlInfo?.frontCameraType = frontCameraType
                t1CrawlInfo?.crawlInfo?.backCameraType = backCameraType
                t1CrawlInfo?.crawlInfo?.connNum = connectionNum
            }

            2 -> {
                // Order 2 (base plate): a version from four bytes, then alarm, temperature, two
                // sensor values, humidity, pitch, roll, yaw, the wheel count and the clutch state.
                val version = getVersion(
                    bytes[startSubIndex + 1].toUByte().toInt(),
                    bytes[startSubIndex + 2].toUByte().toInt(),
                    bytes[startSubIndex + 3].toUByte().toInt(),
                    bytes[startSubIndex + 4].toUByte().toInt()
                )

                val connectorAlarm = bytes[startSubIndex + 5].toUByte().toInt()
                // Temperature is in tenths: raw 253 gives 25.3 before getDecimalDit, and 25 once
                // stored with toInt below.
                val currTemp = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 6].toInt(),
                        bytes[startSubIndex + 7].toUByte().toInt()
                    ) / 10.0f, 10
                )
                // Hundredths with an offset of one: raw 150 gives 1.50 - 1 = 0.5, and raw 0 gives
                // -1.
                val pitchMachineValue =
                    getDecimalDit(
                        getHexFromHighAndLow(
                            bytes[startSubIndex + 8].toInt(),
                            bytes[startSubIndex + 9].toUByte().toInt()
                        ) / 100.0f - 1.0f, 100
                    )


                val rollMachineValue =
                    getDecimalDit(
                        getHexFromHighAndLow(
                            bytes[startSubIndex + 10].toInt(),
                            bytes[startSubIndex + 11].toUByte().toInt()
                        ) / 100.0f - 1.0f, 100
                    )

                val humidity = bytes[startSubIndex + 12].toUByte().toInt()
                // Yaw follows pitch and roll in the sub frame (offsets 17 and 18) even though it
                // is read first here.
                val yaw = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 17].toInt(),
                        bytes[startSubIndex + 18].toUByte().toInt()
                    ) / 10.0f, 10
                )
                val pitch = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 13].toInt(),
                        bytes[startSubIndex + 14].toUByte().toInt()
                    ) / 10.0f, 10
                )
                val roll = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 15].toInt(),
                        bytes[startSubIndex + 16].toUByte().toInt()
                    ) / 10.0f, 10
                )
                // Four bytes, big-endian. The first is sign-extended by toLong, so FF FF FF FE
                // yields -2 and 00 00 01 00 yields 256.
                val wheelSpeed = (bytes[startSubIndex + 19].toLong() shl 24) or
                        (bytes[startSubIndex + 20].toUByte().toLong() shl 16) or
                        (bytes[startSubIndex + 21].toUByte().toLong() shl 8) or
                        bytes[startSubIndex + 22].toUByte().toLong()
                val clutchState = bytes[startSubIndex + 23].toUByte().toInt()


                t1CrawlInfo?.basePlateInfo?.version = version
                t1CrawlInfo?.basePlateInfo?.connectorAlarm = connectorAlarm
                t1CrawlInfo?.basePlateInfo?.crawlTemp = currTemp.toInt()
                t1CrawlInfo?.basePlateInfo?.gasNum = pitchMachineValue
                t1CrawlInfo?.basePlateInfo?.gasNum2 = rollMachineValue
                t1CrawlInfo?.basePlateInfo?.humidityNum = humidity
                // Pitch and roll are corrected per device before storage, and yaw is stored
                // uncorrected. deviceKind comes from the order 1 sub frame, either earlier in this
                // frame or from a previous one, and -1 is passed when crawlInfo is null.
                val corrected = CrawlerGyroCalibrationStore.applyOffsets(
                    pitch,
                    roll,
                    t1CrawlInfo?.crawlInfo?.deviceKind ?: -1,
                    t1CrawlInfo?.garnelioBaseInfo?.calibrationUid
                )
                t1CrawlInfo?.basePlateInfo?.posePitch = corrected.pitch
                t1CrawlInfo?.basePlateInfo?.poseRoll = corrected.roll
                t1CrawlInfo?.basePlateInfo?.poseCourse = yaw
                t1CrawlInfo?.basePlateInfo?.wheelLaps = wheelSpeed
                t1CrawlInfo?.crawlSetStateInfo?.crawlCluthState = clutchState
            }

            3 -> {
                // Order 3 (PTZ): angles and temperature in tenths, two sensor values in hundredths
                // minus one, humidity at offset 16, and an optional byte at 21 that lastOffset
                // does not cover.
                val version = getVersion(
                    bytes[startSubIndex + 1].toUByte().toInt(),
                    bytes[startSubIndex + 2].toUByte().toInt(),
                    bytes[startSubIndex + 3].toUByte().toInt(),
                    bytes[startSubIndex + 4].toUByte().toInt()
                )
                val rollPoseAngle =
                    getDecimalDit(
                        getHexFromHighAndLow(
                            bytes[startSubIndex + 5].toInt(),
                            bytes[startSubIndex + 6].toUByte().toInt()
                        ) / 10.0f, 10
                    )

                val pitchAngle =
                    getDecimalDit(
                        getHexFromHighAndLow(
                            bytes[startSubIndex + 7].toInt(),
                            bytes[startSubIndex + 8].toUByte().toInt()
                        ) / 10.0f, 10
                    )
                val ptzSpeed = bytes[startSubIndex + 9].toUByte().toInt()

                val ptzTemp =
                    getDecimalDit(
                        getHexFromHighAndLow(
                            bytes[startSubIndex + 10].toInt(),
                            bytes[startSubIndex + 11].toUByte().toInt()
                        ) / 10.0f, 10
                    )
                val pitchMachineValue =
                    getDecimalDit(
                        getHexFromHighAndLow(
                            bytes[startSubIndex + 12].toInt(),
                            bytes[startSubIndex + 13].toUByte().toInt()
                        ) / 100.0f - 1.0f, 100
                    )


                val rollMachineValue =
                    getDecimalDit(
                        getHexFromHighAndLow(
                            bytes[startSubIndex + 14].toInt(),
                            bytes[startSubIndex + 15].toUByte().toInt()
                        ) / 100.0f - 1.0f, 100
                    )

                val rollAngle = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 17].toInt(),
                        bytes[startSubIndex + 18].toUByte().toInt()
                    ) / 10.0f, 10
                )
                val pitchPoseAngle = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 19].toInt(),
                        bytes[startSubIndex + 20].toUByte().toInt()
                    ) / 10.0f, 10
                )

                // The speed coefficient byte is only present in longer sub frames
                if (subframeLength >= 21 && startSubIndex + 21 < bytes.size) {
                    val currPtzSpeedElectricity = bytes[startSubIndex + 21].toUByte().toInt()
                    t1CrawlInfo?.ptzInfo?.ptzSpeedCoefficient = currPtzSpeedElectricity
                }
                val ptzHumidity = bytes[startSubIndex + 16].toUByte().toInt()
                t1CrawlInfo?.ptzInfo?.version = version
                t1CrawlInfo?.ptzInfo?.rollPoseAngle = rollPoseAngle
                t1CrawlInfo?.ptzInfo?.pitchPoseAngle = pitchPoseAngle
                t1CrawlInfo?.ptzInfo?.pitchAngle = pitchAngle
                t1CrawlInfo?.ptzInfo?.rollAngle = rollAngle
                t1CrawlInfo?.ptzInfo?.temperature = ptzTemp.toInt()
                t1CrawlInfo?.ptzInfo?.gasNum = pitchMachineValue
                t1CrawlInfo?.ptzInfo?.gasNum2 = rollMachineValue

                t1CrawlInfo?.ptzInfo?.humidityNum = ptzHumidity


            }

            4 -> {
                val version = getVersion(
                    bytes[startSubIndex + 1].toUByte().toInt(),
                    bytes[startSubIndex + 2].toUByte().toInt(),
                    bytes[startSubIndex + 3].toUByte().toInt(),
                    bytes[startSubIndex + 4].toUByte().toInt()
                )
                // Height is the raw two-byte value with no scaling.
                val currLiftHeight =
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 5].toInt(),
                        bytes[startSubIndex + 6].toUByte().toInt()
                    )
                val currLiftAngle =
                    getDecimalDit(
                        getHexFromHighAndLow(
                            bytes[startSubIndex + 7].toInt(),
                            bytes[startSubIndex + 8].toUByte().toInt()
                        ) / 10.0f, 10
                    )

                val liftTemp =
                    getDecimalDit(
                        getHexFromHighAndLow(
                            bytes[startSubIndex + 9].toInt(),
                            bytes[startSubIndex + 10].toUByte().toInt()
                        ) / 10.0f, 10
                    )

                val gasNum1 = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 11].toInt(),
                        bytes[startSubIndex + 12].toUByte().toInt()
                    ) / 100.0f - 1.0f, 100
                )
                val gasNum2 = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 13].toInt(),
                        bytes[startSubIndex + 14].toUByte().toInt()
                    ) / 100.0f - 1.0f, 100
                )


                val humidityNum = bytes[startSubIndex + 15].toUByte().toInt()

                t1CrawlInfo?.liftInfo?.version = version
                t1CrawlInfo?.liftInfo?.height = currLiftHeight
                // toInt truncates toward zero, so an angle of 12.7 is stored as 12 and -3.5 as -3.
                t1CrawlInfo?.liftInfo?.angle = currLiftAngle.toInt()
                t1CrawlInfo?.liftInfo?.liftTempNum = liftTemp.toInt()
                t1CrawlInfo?.liftInfo?.gasNum = gasNum1
                t1CrawlInfo?.liftInfo?.gasNum2 = gasNum2
                t1CrawlInfo?.liftInfo?.humidityNum = humidityNum

            }

            5 -> {
                val lightControlStatus = bytes[startSubIndex + 1].toUByte().toInt()
                // The remaining bytes of this sub frame are read but not used
                bytes[startSubIndex + 2].toUByte()
                bytes[startSubIndex + 3].toUByte()
                bytes[startSubIndex + 4].toUByte()
                bytes[startSubIndex + 5].toUByte()


                t1CrawlInfo?.crawlSetStateInfo?.ptzLaser = lightControlStatus

            }

            6 -> {
                val crawlLeftTemp = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 1].toInt(),
                        bytes[startSubIndex + 2].toUByte().toInt()
                    ) / 10.0f, 10
                )
                val crawlRightTemp = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 3].toInt(),
                        bytes[startSubIndex + 4].toUByte().toInt()
                    ) / 10.0f, 10
                )

                // Speeds are divided by 100 here and multiplied by 100 again when stored, so the
                // stored Int is back in hundredths, cut toward zero.
                val leftMotorRotateSpeed = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 5].toInt(),
                        bytes[startSubIndex + 6].toUByte().toInt()
                    ) / 100.0f, 100
                )
                val rightMotorRotateSpeed = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 7].toInt(),
                        bytes[startSubIndex + 8].toUByte().toInt()
                    ) / 100.0f, 100
                )
                // Both bytes are unsigned here, unlike the sign-keeping high byte of the
                // temperatures and speeds above.
                val leftMotorRotateElect =
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 9].toUByte().toInt(),
                        bytes[startSubIndex + 10].toUByte().toInt()
                    )

                val rightMotorRotateElect =
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 11].toUByte().toInt(),
                        bytes[startSubIndex + 12].toUByte().toInt()
                    )

                val ptzMotorElect =
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 13].toUByte().toInt(),
                        bytes[startSubIndex + 14].toUByte().toInt()
                    )

                val garnelioCrawlActionX = bytes[startSubIndex + 15].toUByte().toInt()
                val garnelioCrawlActionY = bytes[startSubIndex + 16].toUByte().toInt()


                t1CrawlInfo?.basePlateInfo?.leftMotorTemp = crawlLeftTemp.toInt()
                t1CrawlInfo?.basePlateInfo?.rightMotorTemp = crawlRightTemp.toInt()
                t1CrawlInfo?.basePlateInfo?.leftMotorRotateSpeed = (leftMotorRotateSpeed * 100).toInt()
                t1CrawlInfo?.basePlateInfo?.rightMotorRotateSpeed = (rightMotorRotateSpeed * 100).toInt()
                t1CrawlInfo?.basePlateInfo?.leftMotorRotateElect  = (leftMotorRotateElect)
                t1CrawlInfo?.basePlateInfo?.rightMotorRotateElect = (rightMotorRotateElect)
                t1CrawlInfo?.crawlSetStateInfo?.crawlActionX = garnelioCrawlActionX
                t1CrawlInfo?.crawlSetStateInfo?.crawlActionY = garnelioCrawlActionY


            }

            7 -> {
                // Order 7 reads only the two bytes right after the length byte, which is why its
                // lastOffset is 2.
                val pitchMachineElect = getHexFromHighAndLow(
                    bytes[startSubIndex + 1].toUByte().toInt(),
                    bytes[startSubIndex + 2].toUByte().toInt()
                )
                val rollMachineElect = getHexFromHighAndLow(
                    bytes[startSubIndex + 1].toUByte().toInt(),
                    bytes[startSubIndex + 2].toUByte().toInt()
                )
                t1CrawlInfo?.ptzInfo?.pitchMachineElect = pitchMachineElect
                t1CrawlInfo?.ptzInfo?.rollMachineElect = rollMachineElect

            }

            8 -> {

                // Order 8: four unsigned two-byte values at offsets 1..8, stored in that order
                // into lightPtzNearElectric, lightPtzFarElectric, lightPlusElectric and
                // lightBackElectric.
                val ptzLaserIrcutStateInfo = getHexFromHighAndLow(
                    bytes[startSubIndex + 1].toUByte().toInt(),
                    bytes[startSubIndex + 2].toUByte().toInt()
                )
                val ptzDissectStateInfo = getHexFromHighAndLow(
                    bytes[startSubIndex + 3].toUByte().toInt(),
                    bytes[startSubIndex + 4].toUByte().toInt()
                )
                val ptzInductionLedPhotosensitiveResistorVoltage =
                    getHexFromHighAndLow(
                        (bytes[startSubIndex + 5].toUByte().toInt()),
                        bytes[startSubIndex + 6].toUByte().toInt()
                    )
                val frontInductionDiodePhotosensitiveResistorVoltage =
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 7].toUByte().toInt(),
                        bytes[startSubIndex + 8].toUByte().toInt()
                    )

                val lightPtzX = bytes[startSubIndex + 11].toUByte().toInt()
                val frontLightX = bytes[startSubIndex + 11].toUByte().toInt()
                val plusLightX = bytes[startSubIndex + 11].toUByte().toInt()
                val backLightX = bytes[startSubIndex + 11].toUByte().toInt()

                // These overwrite the current light powers that setting sub frame 2 also sets, so
                // whichever frame is decoded last wins.
                t1CrawlInfo?.crawlSetStateInfo?.lightPtzPowerCur = lightPtzX
                t1CrawlInfo?.crawlSetStateInfo?.lightFrontPowerCur = frontLightX
                t1CrawlInfo?.crawlSetStateInfo?.lightPlusPowerCur = plusLightX
                t1CrawlInfo?.crawlSetStateInfo?.lightBackPowerCur = backLightX
                t1CrawlInfo?.crawlSetStateInfo?.lightPtzNearElectric          = (ptzLaserIrcutStateInfo)
                t1CrawlInfo?.crawlSetStateInfo?.lightPtzFarElectric           = (ptzDissectStateInfo)
                t1CrawlInfo?.crawlSetStateInfo?.lightPlusElectric              = (ptzInductionLedPhotosensitiveResistorVoltage)
                t1CrawlInfo?.crawlSetStateInfo?.lightBackElectric              = (frontInductionDiodePhotosensitiveResistorVoltage)

            }

            9 -> {
                val workElect = getHexFromHighAndLow(
                    bytes[startSubIndex + 1].toUByte().toInt(),
                    bytes[startSubIndex + 2].toUByte().toInt()
                )
                val mainMachineElect = getHexFromHighAndLow(
                    bytes[startSubIndex + 3].toUByte().toInt(),
                    bytes[startSubIndex + 4].toUByte().toInt()
                )

                // Both bytes are taken unsigned here, unlike the other temperatures.
                val tempLift =
                    getDecimalDit(
                        getHexFromHighAndLow(
                            bytes[startSubIndex + 5].toUByte().toInt(),
                            bytes[startSubIndex + 6].toUByte().toInt()
                        ) / 10.0f, 10
                    )

                // Same divide-then-multiply-by-100 round trip as the track motor speeds.
                val rotateSpeedLift = getDecimalDit(
                    getHexFromHighAndLow(
                        bytes[startSubIndex + 7].toInt(),
                        bytes[startSubIndex + 8].toUByte().toInt()
                    ) / 100.0f, 100
                )

                val action = bytes[startSubIndex + 9].toUByte().toInt()
                val speed = bytes[startSubIndex + 10].toUByte().toInt()

                t1CrawlInfo?.liftInfo?.workElectricity = workElect
                t1CrawlInfo?.liftInfo?.liftMotorTemp = tempLift.toInt()
                t1CrawlInfo?.liftInfo?.liftMotorRotateSpeed = (rotateSpeedLift * 100).toInt()
                t1CrawlInfo?.liftInfo?.liftMotorElect = mainMachineElect

                t1CrawlInfo?.crawlSetStateInfo?.liftCraneAction = action
                t1CrawlInfo?.crawlSetStateInfo?.liftCraneSpeed = speed
            }

            10 -> {
                // Order 10: heater and PTZ light currents, two unsigned bytes each.
                val heatCurrent = getHexFromHighAndLow(
                    bytes[startSubIndex + 1].toUByte().toInt(),
                    bytes[startSubIndex + 2].toUByte().toInt()
                )
                val lightCurrent = getHexFromHighAndLow(
                    bytes[startSubIndex + 3].toUByte().toInt(),
                    bytes[startSubIndex + 4].toUByte().toInt()
                )
                t1CrawlInfo?.ptzInfo?.peHeaterElect = heatCurrent
                t1CrawlInfo?.ptzInfo?.lightPtzElect = lightCurrent

            }

            11 -> {
                val power1 = bytes[startSubIndex + 1].toUByte().toInt()
                val percent1 = bytes[startSubIndex + 2].toUByte().toInt()
                val power2 = bytes[startSubIndex + 3].toUByte().toInt()
                val percent2 = bytes[startSubIndex + 4].toUByte().toInt()
                // Voltage is in tenths (raw 126 gives 12.6); capacity is the raw percentage as a
                // Float.
                t1CrawlInfo?.batteryInfo?.voltage1 = power1 / 10.0f
                t1CrawlInfo?.batteryInfo?.capacity1 = percent1 / 1.0f
                t1CrawlInfo?.batteryInfo?.voltage2 = power2 / 10.0f
                t1CrawlInfo?.batteryInfo?.capacity2 = percent2 / 1.0f



            }
        }
    }

    /**
     * Layout and logging limits used by the checks above.
     */
    companion object {
        /**
         * The smallest declared variable-header length accepted for a request frame.
         */
        private const val REQUEST_HEAD_MIN_LENGTH = 30
        /**
         * Minimum subframeLength for setting order 1, which reads data offsets 1..7.
         */
        private const val SETTING_BASE_INFO_LENGTH = 7
        /**
         * Minimum subframeLength for setting order 2, which reads data offsets 1..12.
         */
        private const val SETTING_LIGHT_INFO_LENGTH = 12
        /**
         * Compared with the unsigned value of the byte, so it matches a raw 0xFF, which is -1 as a
         * signed Byte.
         */
        private const val SUB_FRAME_HEAD = 0xFF
        private const val CRC_LENGTH = 2
        private const val FRAME_ERROR_LOG_INTERVAL_MS = 5000L
    }

    /**
     * Time of the last warning actually written; the initial 0 lets the first warning through.
     */
    private var mLastFrameErrorLogTime = 0L

}
