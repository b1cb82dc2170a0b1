/*
 * Drives a back-camera pan/tilt/zoom head over the inherited socket connection by building framed,
 * checksummed byte commands and reading the device's replies. Each frame is built by
 * getCommandByCaculate with its trailing CRC from caculateSum. Frames are either handed to
 * runOneCommand at once or stored in mCommand, which the base class reads through getCommand.
 * Replies are parsed in connect's listener, which fills the shared Ptz3zInfoLiveData and updates
 * the local focus position that the focus-stepping methods start from. connect must run before any
 * command, and release allows it to run again.
 */
package com.alratia.robot.presenters.crawlerControl

import android.text.TextUtils
import android.util.Log
import com.torvatec.socketlibrary.utils.BaseTcpSocketConn
import com.torvatec.socketlibrary.utils.ByteUtil
import com.torvatec.socketlibrary.utils.UdpSocketUtil
import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.Ptz3zInfoLiveData
import java.nio.charset.Charset

class Ptz3zConnHelperForBackCamera private constructor() :
    BaseTcpSocketConn("", 8888, 256, 20152) {
    private val TAG = ""
    private var mFocuseKeepStop = false
    /**
     * Local mirror of the lens focus position, kept within 0..1023 by every stepping method; it
     * starts at 500 and is overwritten by valid focus values in device replies.
     */
    private var mFocuseNum: Int = 500
    /**
     *  上一次自动聚焦的时间
     */
    private var mLastAutoFocuseTime: Long = 0

    //一次PTZ控制
    private var mCommand: ByteArray? = null
    /**
     * Set at most once, by connect, so repeated calls do not register a second listener; release
     * clears it.
     */
    private var mCommands: ByteArray? = null
    private var mIsInit = false

    companion object {
        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second null check inside synchronized stops two threads from each creating one.
         */
        @Volatile
        private var instance: Ptz3zConnHelperForBackCamera? = null

        fun getInstance(): Ptz3zConnHelperForBackCamera {
            return instance ?: synchronized(this) {
                instance ?: Ptz3zConnHelperForBackCamera().also { instance = it }
            }
        }
    }



    fun connect() {
        if (mIsInit) return
        mIsInit = true
        Log.e("ptzControl", ": --------------init")
        initConn(object : UdpSocketUtil.OnCommandResultListener {
            override fun connectException(message: String?) {
            }

            override fun result(result: ByteArray?, ip: String?) {
                // Empty or null replies are ignored entirely, so nothing is posted for them.
                if (result != null && result.isNotEmpty()) {
                    val hexString = ByteUtil.bytes2HexString(result, result.size)
                    Log.d("ptzControl", "resultPtz: $hexString")
                    val value = Ptz3zInfoLiveData.getInstance().value
                    value?.backCamCommand = hexString;
                    // A reply of at least 16 bytes carries the protocol version as 10 ASCII bytes
                    // starting at offset 5.
                    if (hexString.startsWith("") && result.size >= 16) {
                        val bt = ByteArray(10)
                        System.arraycopy(result, 5, bt, 0, 10)
                        value?.backCamProtocolVersion = String(bt, Charsets.US_ASCII)
                    } else if (hexString.startsWith("") && hexString.length > 20) {
                        try {
                            // Hex characters 15 until 20 are turned into bytes, and the first two
                            // bytes are joined as high and low into the focus value. A result
                            // outside 0..1023 leaves mFocuseNum unchanged, and any parsing
                            // exception is printed and swallowed.
                            val resFocuseString = hexString.substring(15, 20)
                            val fucuseArray = ControlByteUtil.getByteFromHexStr(resFocuseString)
                            val caculateFocuseWith16 =
                                ControlByteUtil.getHexFromHighAndLow(
                                    fucuseArray[0].toInt() and 0xFF, fucuseArray[1].toInt() and 0xFF
                                )
                            Log.d(TAG, "result: focus current is：$caculateFocuseWith16")
                            if (caculateFocuseWith16 in 0..1023) {
                                mFocuseNum = caculateFocuseWith16
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }
                    Ptz3zInfoLiveData.getInstance().postValue(value)

                    // While no version is known, every reply triggers another version request, so
                    // the request repeats until a version reply has been parsed.
                    if (TextUtils.isEmpty(value?.backCamProtocolVersion)) {
                        getProtocolVersion()
                    }

                    Ptz3zInfoLiveData.getInstance().postValue(value)
                }

            }
        })
    }

    /**
     * 获取协议版本
     */
    private fun getProtocolVersion() {
        val commandByCaculate = getCommandByCaculate(0, byteArrayOf())
        runOneCommand(commandByCaculate)
    }
    fun getVersion() {
        runOneCommand(getCommandByCaculate(0, byteArrayOf()))
    }

    /**
     * Frame layout: 0xAA, total length, command, args, then a checksum byte, so length is
     * args.size + 4. Example with args {3, 2}: length 6, bytes AA 06 09 03 02 followed by the CRC.
     * The length byte is truncated, so more than 251 arg bytes wrap it.
     */
    fun getCommandByCaculate(command: Int, args: ByteArray): ByteArray {
        val messageLength = args.size + 4
        val messages = ByteArray(messageLength)
        messages[0] = 0xAA.toByte()
        messages[1] = messageLength.toByte()
        messages[2] = command.toByte()
        var index = 0
        // 从下标 3 开始依次填入参数
        for (bodyIndex in 3 until 3 + messageLength - 5 + 1) {
            messages[bodyIndex] = args[index++]
        }
        // 最后一位为校验和
        messages[3 + messageLength - 5 + 1] = 0
        // The checksum slot is the last byte, which caculateSum excludes, so the CRC covers header
        // and args only.
        messages[3 + messageLength - 5 + 1] = caculateSum(messages)
        return messages
    }

    /**
     * CRC-8 with polynomial 0xD5, starting at 0 and processed MSB first, over every byte except
     * the last. Sign extension of negative bytes only sets bits above bit 7; shifting left never
     * moves them back down, and the final mask drops them.
     */
    private fun caculateSum(data: ByteArray): Byte {
        var crc = 0
        var length = data.size
        var offset = 0
        while (length-- > 1) {
            crc = crc xor data[offset++].toInt()
            run {
                var i = 8
                while (i > 0) {
                    crc = if (crc and 0x80 != 0) (crc and 0xff shl 1) xor 0xd5 else crc shl 1
                    i--
                }
            }
        }
        return (crc and 0xff).toByte()
    }


    /**
     * 上
     */
    fun setPtzUp() {
        val commandByCaculate = getCommandByCaculate(0x05, byteArrayOf())
        mCommand = commandByCaculate
    }

    /**
     * 下
     */
    fun setPtzDown() {
        val commandByCaculate = getCommandByCaculate(5, byteArrayOf())
        mCommand = commandByCaculate
    }


    /**
     * 左
     */
    fun setPtzLeft() {
        val commandByCaculate = getCommandByCaculate(5, byteArrayOf())
        mCommand = commandByCaculate
    }


    /**
     * 右
     */
    fun setPtzRight() {
        val commandByCaculate = getCommandByCaculate(5, byteArrayOf())
        mCommand = commandByCaculate
    }

    /**
     * 停止
     */
    fun setPtzStop() {

        // Sent immediately, and the stored command is cleared so nothing keeps being read back
        // through getCommand.
        runOneCommand(getCommandByCaculate(5, byteArrayOf()))
        mCommand = null

    }

    fun zoomIn() {
        // Shortens the inherited send interval while zooming; zoomStop restores 200.
        mSendCommandTimeInteral = 60
        val commandByCaculate = getCommandByCaculate(0, byteArrayOf())
        mCommand = commandByCaculate
    }

    fun zoomOut() {
        mSendCommandTimeInteral = 60
        val commandByCaculate = getCommandByCaculate(0, byteArrayOf())
        mCommand = commandByCaculate
    }

    fun zoomStop() {
        mSendCommandTimeInteral = 200
        mCommand = null
    }

    fun setMoveZero1() {
        val commandByCaculate = getCommandByCaculate(5, byteArrayOf())
        runOneCommand(commandByCaculate)
    }

    /**
     * 设置OSD
     */
    fun setOsd(posX: Int, posY: Int, content: String) {
        // UTF-16BE bytes are swapped pairwise into little-endian order; for example, "A" gives 00
        // 41, which becomes 41 00.
        val bt = content.toByteArray(Charset.forName("UTF-16BE"))
        changeBytesToNotBe(bt)
        // The length field is the UTF-16 unit count, not the byte count, and is truncated to one
        // byte.
        val osdCommands = getCommandDataWithWenzi(posX, posY, content.length, bt)
        val commandByCaculate = getCommandByCaculate(9, osdCommands)
        runOneCommand(commandByCaculate)
    }

    fun focuseAdd() {
        // Steps by 50 and clamps, so 1000 becomes 1023 and a further call stays at 1023.
        mFocuseNum += 50
        if (mFocuseNum > 1023) {
            mFocuseNum = 1023
        }
        // Focus payload is sub-op 5 then the position high byte first, unlike the OSD fields,
        // which are low byte first.
        val commandByCaculate = getCommandByCaculate(
            6,
            byteArrayOf(
                5,
                getHighHex(mFocuseNum).toByte(),
                getLowHex(mFocuseNum).toByte()
            )
        )
        this.mCommand = commandByCaculate
    }

    fun focuseSub() {
        mFocuseNum -= 50
        if (mFocuseNum < 0) {
            mFocuseNum = 0
        }
        val high = getHighHex(mFocuseNum)
        val low = getLowHex(mFocuseNum)
        val commandByCaculate = getCommandByCaculate(
            6,
            byteArrayOf(
                5,
                high.toByte(),
                low.toByte()
            )
        )
        this.mCommand = commandByCaculate
    }

    fun focuseKeepAdd() {
        mFocuseKeepStop = false
        // Runs on the shared executor, raising focus by 10 every 50 ms until 1023 or
        // focuseKeepStop. From 500 that takes 53 steps: the 53rd reaches 1030 and is clamped to
        // 1023. The send interval returns to 200 when the loop ends.
        BaseApplication.MAIN_EXECUTOR.execute {
            mSendCommandTimeInteral = 50
            while (mFocuseNum < 1023 && !mFocuseKeepStop) {
                mFocuseNum += 10
                if (mFocuseNum > 1023) {
                    mFocuseNum = 1023
                }
                val commandByCaculate = getCommandByCaculate(
                    6,
                    byteArrayOf(
                        5,
                        getHighHex(mFocuseNum).toByte(),
                        getLowHex(mFocuseNum).toByte()
                    )
                )
                this.mCommand = commandByCaculate
                Thread.sleep(50)
            }
            mSendCommandTimeInteral = 200


        }


    }

    /**
     * 持续减小
     */
    fun focuseKeepSub() {
        // Mirror of focuseKeepAdd, stepping down by 10 every 60 ms until 0 or focuseKeepStop, then
        // restoring the 200 interval.
        mFocuseKeepStop = false
        BaseApplication.MAIN_EXECUTOR.execute {
            mSendCommandTimeInteral = 60
            while (mFocuseNum > 0 && !mFocuseKeepStop) {
                mFocuseNum -= 10
                if (mFocuseNum < 0) {
                    mFocuseNum = 0
                }
                val commandByCaculate = getCommandByCaculate(
                    6,
                    byteArrayOf(
                        5,
                        getHighHex(mFocuseNum).toByte(),
                        getLowHex(mFocuseNum).toByte()
                    )
                )
                this.mCommand = commandByCaculate
                Thread.sleep(60)
            }
            mSendCommandTimeInteral = 200


        }
    }

    /**
     * Only sets the flag; a running stepping loop sees it at its next check, so at most one more
     * step may be stored.
     */
    fun focuseKeepStop() {
        mFocuseKeepStop = true
    }

    /**
     * Sends the given value unclamped and leaves mFocuseNum as it is, so later stepping starts
     * from the last stepped or reported value.
     */
    fun setFocuse(focuseNum: Int) {
        val high = getHighHex(focuseNum)
        val low = getLowHex(focuseNum)
        Log.e(TAG, "setFocuse: $focuseNum")
        val commandByCaculate =
            getCommandByCaculate(6, byteArrayOf(5, high.toByte(), low.toByte()))
        mCommand = commandByCaculate
    }

    /**
     * 设置为自动聚焦
     */
    fun setAutoFocuse() {
        Log.d(TAG, "setAutoFocuse: ${(System.currentTimeMillis() - mLastAutoFocuseTime)}")
        // 两次自动聚焦之间需间隔 2600ms 以上
        if (System.currentTimeMillis() - mLastAutoFocuseTime <= 2600) {
            return
        }
        mLastAutoFocuseTime = System.currentTimeMillis()
        val command = getCommandByCaculate(6, byteArrayOf())
        runOneCommand(command)
    }

    /**
     * 清除OSD
     */
    fun clearOsdPos(posX: Int, posY: Int, width: Int, height: Int) {
        val posXHigh = getHighHex(posX)
        val posXLow = getLowHex(posX)
        val posYHigh = getHighHex(posY)
        val posYLow = getLowHex(posY)
        val wdithHigh = getHighHex(width)
        val wdithLow = getLowHex(width)
        val heightHigh = getHighHex(height)

        val osdCommands =
            byteArrayOf(
                1,
                posXLow.toByte(),
                posXHigh.toByte(),
                posYLow.toByte(),
                posYHigh.toByte(),
                wdithLow.toByte(),
                wdithHigh.toByte(),
                getLowHex(height).toByte(),
                heightHigh.toByte()
            )
        val commandByCaculate = getCommandByCaculate(9, osdCommands)
        runOneCommand(commandByCaculate)
    }

    /**
     * 清除所有的Osd
     */
    fun clearAllOsdPos() {
        // No sub-op or args, so the frame is just header, command 9 and checksum.
        val command = getCommandByCaculate(9, byteArrayOf())
        runOneCommand(command)

    }

    /**
     * 设置OSD颜色
     * @param colorNum 颜色的序号
     */
    fun setOsdColor(colorNum: Int) {
        // Sub-op 3 followed by the colour index truncated to one byte.
        val commandByCaculate = getCommandByCaculate(9, byteArrayOf(3, colorNum.toByte()))
        runOneCommand(commandByCaculate)
    }


    /**
     * Returns bits 8 to 15; for example, 500 (0x01F4) gives 1. Bits above 15 are discarded.
     */
    fun getHighHex(value: Int): Int {
        var hex = value
        hex = hex and 0xFF00
        return hex shr 8
    }

    /**
     * Returns bits 0 to 7; for example, 500 gives 0xF4 (244).
     */
    fun getLowHex(value: Int): Int {
        var hex = value
        hex = hex and 0x00FF
        return hex
    }

    /**
     * Swaps each byte pair in place and assumes an even length, which UTF-16 output always has.
     */
    private fun changeBytesToNotBe(bitmap: ByteArray) {
        var i = 0
        while (i < bitmap.size) {
            val re = bitmap[i]
            bitmap[i] = bitmap[i + 1]
            bitmap[i + 1] = re
            i += 2
        }
    }


    /**
     * @param wenziByteArr 文字的 UTF-16 字节（已交换字节顺序）
     * @return 6 字节头部加文字字节
     */
    private fun getCommandDataWithWenzi(
        posx: Int,
        posy: Int,
        length: Int,
        wenziByteArr: ByteArray
    ): ByteArray {
        // Header is sub-op 2, x low/high, y low/high and the length byte, followed by the swapped
        // text bytes.
        val byteLength = 6 + wenziByteArr.size
        val bytes = ByteArray(byteLength)
        var index = 0
        bytes[index++] = 0x02.toByte()
        bytes[index++] = getLowHex(posx).toByte()
        bytes[index++] = getHighHex(posx).toByte()
        bytes[index++] = getLowHex(posy).toByte()
        bytes[index++] = getHighHex(posy).toByte()
        bytes[index++] = length.toByte()
        System.arraycopy(wenziByteArr, 0, bytes, 6, byteLength - 6)

        return bytes
    }


    override fun release() {
        super.release()
        // Cleared after the base release so a later connect registers a fresh listener.
        mIsInit = false
        Log.e(TAG, "ptz3z--------backcamera------------release: ")

    }

    /**
     * Hands the latest stored command, or null after a stop, to the base connection class.
     */
    override fun getCommand(): ByteArray? {
        return mCommand
    }
}
