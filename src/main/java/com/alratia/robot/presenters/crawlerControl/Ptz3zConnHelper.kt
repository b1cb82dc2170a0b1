/*
 * Drives a pan-tilt-zoom camera unit over the TCP link of BaseTcpSocketConn, as a lazily created
 * singleton whose constructor connects at once. Frames are built by getCommandByCaculate with a
 * length byte and a CRC. One-shot actions go out through runOneCommand, while held actions such as
 * movement, zoom and focus sit in mCommand, which sendCommand transmits whenever the base class
 * calls it. Replies reach the listener set up in connect, which parses version and focus data into
 * the shared Ptz3zInfoLiveData and stamps the reply time. Callbacks and background tasks compare
 * connectionGeneration with the value they captured, so work from before a release stops.
 */
package com.alratia.robot.presenters.crawlerControl

import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.torvatec.socketlibrary.utils.BaseTcpSocketConn
import com.torvatec.socketlibrary.utils.ByteUtil
import com.torvatec.socketlibrary.utils.UdpSocketUtil
import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.Ptz3zInfoLiveData

class Ptz3zConnHelper private constructor() : BaseTcpSocketConn("", 8888, 256, 20152) {
    private val TAG = ""
    private var mCommands: ByteArray? = null
    /**
     * Local focus position in 0..1023. The init block starts it at 500, the focus methods step it,
     * and a valid focus value parsed from a reply overwrites it.
     */
    private var mFocuseNum = 0

    @Volatile
    private var mCommand: ByteArray? = null

    @Volatile
    private var mFocuseKeepStop = false
    private var mLastAutoFocuseTime: Long = 0
    private var mLastGetVersionTime: Long = 0

    @Volatile
    var lastResponseTimeNanos: Long = 0
        private set

    @Volatile
    private var connectionGeneration: Long = 0
    private var isInit = false

    @Synchronized
    fun connect() {
        // A repeated call while connected is ignored; only release clears isInit, which lets
        // connect run again.
        if (isInit) {
            return
        }
        isInit = true
        connectionGeneration += 1
        val generation = connectionGeneration
        Log.e("ptzControl", ": --------------init")
        initConn(object : UdpSocketUtil.OnCommandResultListener {
            override fun result(retsRes: ByteArray?, ip: String?) {
                synchronized(this@Ptz3zConnHelper) {
                    // Drops replies that reach a listener from an earlier connection or that
                    // arrive after release.
                    if (!isInit || generation != connectionGeneration) {
                        return
                    }
                    if (retsRes == null || retsRes.isEmpty()) {
                        return
                    }
                    val result = ByteUtil.bytes2HexString(retsRes, retsRes.size)
                    Log.d("ptzControl", "resultPtz: $result")
                    val value = Ptz3zInfoLiveData.getInstance().value
                    value?.commandStr = result
                    lastResponseTimeNanos = SystemClock.elapsedRealtimeNanos()
                    // The first two branches copy ten bytes as ASCII into protocolVersion, from
                    // offset 5 for replies of at least 16 bytes or from offset 4 for replies of at
                    // least 15.
                    if (result.startsWith("") && retsRes.size >= 16) {
                        val stringBytes = ByteArray(10)
                        System.arraycopy(retsRes, 5, stringBytes, 0, 10)
                        value?.protocolVersion = String(stringBytes, Charsets.US_ASCII)
                        Log.d(TAG, "result: version=" + value?.protocolVersion)
                    } else if (result.startsWith("") && retsRes.size >= 15) {
                        val stringBytes = ByteArray(10)
                        System.arraycopy(retsRes, 4, stringBytes, 0, 10)
                        value?.protocolVersion = String(stringBytes, Charsets.US_ASCII)
                        Log.d(TAG, "result: version=" + value?.protocolVersion)
                    } else if (result.startsWith("") && result.length > 20) {
                        try {
                            // Takes hex characters 15 up to 20 of the reply text and joins the
                            // first two converted bytes as high and low. A parse failure is
                            // printed, and the reply is still posted below.
                            val str = result.substring(15, 20)
                            val strBytes = ControlByteUtil.getByteFromHexStr(str)
                            val focuseNumTemp = ControlByteUtil.getHexFromHighAndLow(
                                strBytes[0].toInt() and 255, strBytes[1].toInt() and 255
                            )
                            Log.d(TAG, "result: focus current is：$focuseNumTemp")
                            // Out-of-range readings are ignored, so mFocuseNum stays inside the
                            // range the step methods clamp to.
                            if (focuseNumTemp in 0..1023) {
                                mFocuseNum = focuseNumTemp
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Ptz3zInfoLiveData.getInstance().postValue(value)
                    // While no version is recorded, each reply asks for it again;
                    // getProtocolVersion limits this to one request per 20 seconds.
                    if (TextUtils.isEmpty(if (value?.protocolVersion != null) value.protocolVersion else null)) {
                        getProtocolVersion()
                    }
                    Ptz3zInfoLiveData.getInstance().postValue(value)
                }
            }

            override fun connectException(e: String?) {}
        })
    }

    @Synchronized
    fun hasResponseAfter(startedAtNanos: Long): Boolean {
        // Returns false before connect, or when the last reply is not strictly later than
        // startedAtNanos.
        if (!isInit || lastResponseTimeNanos <= startedAtNanos) {
            return false
        }
        val commandStr = Ptz3zInfoLiveData.getInstance().value?.commandStr
        // Only a reply starting with 55 counts as a response.
        return commandStr?.startsWith("55") == true
    }

    private fun getProtocolVersion() {
        // Throttle: a request is sent only if more than 20000 ms have passed since the last one.
        // release resets the timestamp so that the next connection asks at once.
        if (System.currentTimeMillis() - mLastGetVersionTime <= 20000) {
            return
        }
        mLastGetVersionTime = System.currentTimeMillis()
        runOneCommand(getCommandByCaculate(0, byteArrayOf()))
    }

    fun getVersion() {
        // Unlike getProtocolVersion, this is not throttled.
        runOneCommand(getCommandByCaculate(0, byteArrayOf()))
    }

    /**
     * Frame layout: a start byte, the total frame length, the command, the args, then a checksum.
     * For example, three args give a 7-byte frame with byte 1 equal to 7, args at indexes 3 to 5
     * and the checksum at index 6. The length is stored in one byte, so it wraps for frames over
     * 255 bytes.
     */
    fun getCommandByCaculate(command: Int, args: ByteArray): ByteArray {
        var j = 0
        val commandByCaculate = ByteArray(args.size + 4)
        commandByCaculate[0] = -86
        commandByCaculate[1] = commandByCaculate.size.toByte()
        commandByCaculate[2] = command.toByte()
        var i = 3
        val sum = args.size + 3
        while (i < sum) {
            val next = j + 1
            commandByCaculate[i] = args[j]
            i++
            j = next
        }
        // The loop ends with i at size - 1, the checksum slot.
        commandByCaculate[i] = caculateSum(commandByCaculate)
        return commandByCaculate
    }

    // CRC-8 (polynomial 0xD5) over every byte except the last one.
    private fun caculateSum(commandByCaculate: ByteArray): Byte {
        var result = 0
        var length = commandByCaculate.size
        var i = 0
        while (length - 1 > 0) {
            // toInt sign-extends negative bytes. Bits above the low eight never reach the low byte
            // through shifts or xor, so masking only at the end still gives the correct 8-bit
            // value.
            result = result xor commandByCaculate[i].toInt()
            for (n in 8 downTo 1) {
                result = if ((result and 0x80) != 0) {
                    ((result and 0xFF) shl 1) xor 0xD5
                } else {
                    result shl 1
                }
            }
            length--
            i++
        }
        return (result and 0xFF).toByte()
    }

    fun setPtzUp() {
        // Movement methods only store a repeated frame; the unit receives it only when sendCommand
        // runs.
        mCommand = getCommandByCaculate(0x5, byteArrayOf())
    }

    fun setPtzDown() {
        mCommand = getCommandByCaculate(0x5, byteArrayOf())
    }

    fun setPtzLeft() {
        mCommand = getCommandByCaculate(0x5, byteArrayOf())
    }

    fun setPtzRight() {
        mCommand = getCommandByCaculate(0x5, byteArrayOf())
    }

    fun setPtzStop() {
        // The stop frame is sent once right away, and clearing mCommand keeps any stored movement
        // frame from following it.
        runOneCommand(getCommandByCaculate(0x5, byteArrayOf()))
        mCommand = null
    }

    fun zoomIn() {
        // A base-class field. Zooming sets it to 60 and zoomStop restores 200.
        mSendCommandTimeInteral = 60
        mCommand = getCommandByCaculate(0x0, byteArrayOf())
    }

    fun zoomOut() {
        mSendCommandTimeInteral = 60
        mCommand = getCommandByCaculate(0x0, byteArrayOf())
    }

    fun zoomStop() {
        // Unlike setPtzStop, this sends no frame of its own; it only clears the repeated one.
        mSendCommandTimeInteral = 200
        mCommand = null
    }

    fun setMoveZero1() {
        runOneCommand(getCommandByCaculate(0x5, byteArrayOf()))
    }

    fun setOsd(posX: Int, posY: Int, content: String) {
        // UTF-16BE bytes are swapped pair by pair into low-byte-first order, so "A" goes from 00
        // 41 to 41 00.
        val uFT16BE = content.toByteArray(charset("UTF-16BE"))
        changeBytesToNotBe(uFT16BE)
        // content.length counts UTF-16 units, which equals the byte count divided by two. It is
        // stored in one byte and wraps above 255.
        val data = getCommandDataWithWenzi(posX, posY, content.length, uFT16BE)
        runOneCommand(getCommandByCaculate(0x9, data!!))
    }

    fun focuseAdd() {
        // Steps by 50 and clamps at 1023. Focus args are the value 5, then the high byte, then the
        // low byte, so 500 is sent as 5, 1, 244.
        mFocuseNum += 50
        if (mFocuseNum > 1023) {
            mFocuseNum = 1023
        }
        mCommand = getCommandByCaculate(
            0X6, byteArrayOf(5, getHighHex(mFocuseNum).toByte(), getLowHex(mFocuseNum).toByte())
        )
    }

    fun focuseSub() {
        mFocuseNum -= 50
        if (mFocuseNum < 0) {
            mFocuseNum = 0
        }
        val highHex = getHighHex(mFocuseNum)
        val lowHex = getLowHex(mFocuseNum)
        mCommand =
            getCommandByCaculate(0X6, byteArrayOf(5, highHex.toByte(), lowHex.toByte()))
    }

    @Synchronized
    fun focuseKeepAdd() {
        val generation = connectionGeneration
        // Resets the stop flag, then steps focus by 10 every 50 ms on the executor until it is
        // stopped, reaches 1023, or the connection changes.
        mFocuseKeepStop = false
        BaseApplication.MAIN_EXECUTOR.execute(Runnable {
            // mFocuseNum is read here outside the lock; the clamp inside keeps it within 1023
            // either way.
            while (!mFocuseKeepStop && (mFocuseNum < 1023)) {
                synchronized(this@Ptz3zConnHelper) {
                    if (!isInit || generation != connectionGeneration) {
                        return@Runnable
                    }
                    mSendCommandTimeInteral = 50
                    mFocuseNum += 10
                    if (mFocuseNum > 1023) {
                        mFocuseNum = 1023
                    }
                    mCommand = getCommandByCaculate(
                        0X6,
                        byteArrayOf(
                            5,
                            getHighHex(mFocuseNum).toByte(),
                            getLowHex(mFocuseNum).toByte()
                        )
                    )
                }
                Thread.sleep(50)
            }
            synchronized(this@Ptz3zConnHelper) {
                // Restores 200 only if no release or reconnect happened, so a newer connection's
                // value is not overwritten.
                if (generation == connectionGeneration) {
                    mSendCommandTimeInteral = 200
                }
            }
        })
    }

    @Synchronized
    fun focuseKeepSub() {
        val generation = connectionGeneration
        mFocuseKeepStop = false
        BaseApplication.MAIN_EXECUTOR.execute(Runnable {
            // Mirrors focuseKeepAdd downward: steps of 10 every 60 ms until it is stopped, reaches
            // 0, or the connection changes.
            while (!mFocuseKeepStop && (mFocuseNum > 0)) {
                synchronized(this@Ptz3zConnHelper) {
                    if (!isInit || generation != connectionGeneration) {
                        return@Runnable
                    }
                    mSendCommandTimeInteral = 60
                    mFocuseNum -= 10
                    if (mFocuseNum < 0) {
                        mFocuseNum = 0
                    }
                    mCommand = getCommandByCaculate(
                        0X6,
                        byteArrayOf(
                            5,
                            getHighHex(mFocuseNum).toByte(),
                            getLowHex(mFocuseNum).toByte()
                        )
                    )
                }
                Thread.sleep(60)
            }
            synchronized(this@Ptz3zConnHelper) {
                if (generation == connectionGeneration) {
                    mSendCommandTimeInteral = 200
                }
            }
        })
    }

    fun focuseKeepStop() {
        mFocuseKeepStop = true
    }

    fun setFocuse(focuseNum: Int) {
        // Unlike the step methods, this neither clamps the value nor stores it in mFocuseNum, so
        // later steps continue from the old position.
        val highHex = getHighHex(focuseNum)
        val lowHex = getLowHex(focuseNum)
        Log.e(TAG, "setFocuse: $focuseNum")
        mCommand = getCommandByCaculate(0X6, byteArrayOf(5, highHex.toByte(), lowHex.toByte()))
    }

    @Synchronized
    fun setAutoFocuse() {
        Log.d(TAG, "setAutoFocuse: " + (System.currentTimeMillis() - mLastAutoFocuseTime))
        // Calls within 2600 ms of the last accepted one are ignored.
        if (System.currentTimeMillis() - mLastAutoFocuseTime <= 2600) {
            return
        }
        mLastAutoFocuseTime = System.currentTimeMillis()
        val generation = connectionGeneration
        val autoFocuseCommand = getCommandByCaculate(0X6, byteArrayOf())
        BaseApplication.MAIN_EXECUTOR.execute(Runnable {
            Log.d(
                TAG,
                "setAutoFocuse: run:" + ByteUtil.bytes2HexString(
                    autoFocuseCommand,
                    autoFocuseCommand.size
                )
            )
            synchronized(this@Ptz3zConnHelper) {
                if (!isInit || generation != connectionGeneration) {
                    return@Runnable
                }
                // The auto-focus frame is repeated for about 200 ms. Then mCommand is cleared,
                // whatever it holds by then, unless a release or reconnect has happened.
                mCommand = autoFocuseCommand
            }
            Thread.sleep(200)
            synchronized(this@Ptz3zConnHelper) {
                if (generation == connectionGeneration) {
                    mCommand = null
                }
            }
        })
    }

    fun clearOsdPos(posX: Int, posY: Int, width: Int, height: Int) {
        // OSD coordinates and sizes go low byte first, the reverse of the focus args.
        val posxHigh = getHighHex(posX)
        val posxLow = getLowHex(posX)
        val posyHigh = getHighHex(posY)
        val posyLow = getLowHex(posY)
        val widthHigh = getHighHex(width)
        val widthLow = getLowHex(width)
        val heightHigh = getHighHex(height)
        runOneCommand(
            getCommandByCaculate(
                0X9, byteArrayOf(
                    1, posxLow.toByte(), posxHigh.toByte(), posyLow.toByte(), posyHigh.toByte(),
                    widthLow.toByte(), widthHigh.toByte(), getLowHex(height).toByte(),
                    heightHigh.toByte()
                )
            )
        )
    }

    fun clearAllOsdPos() {
        runOneCommand(getCommandByCaculate(0X9, byteArrayOf()))
    }

    fun setOsdColor(colorNum: Int) {
        // Sub-command 3; the colour number is cut to its low 8 bits.
        runOneCommand(getCommandByCaculate(0X9, byteArrayOf(3, colorNum.toByte())))
    }

    private fun changeBytesToNotBe(wenziByteArr: ByteArray) {
        var i = 0
        // Swaps each byte pair, so it needs an even-length array, which UTF-16BE output always is.
        while (i < wenziByteArr.size) {
            val temp = wenziByteArr[i]
            wenziByteArr[i] = wenziByteArr[i + 1]
            wenziByteArr[i + 1] = temp
            i += 2
        }
    }

    /**
     * 返回数据：[02 xL xH yL yH length] [wenzi]
     */
    private fun getCommandDataWithWenzi(
        posx: Int,
        posy: Int,
        length: Int,
        wenziByteArr: ByteArray?
    ): ByteArray? {
        // Six header bytes followed by the text bytes.
        val result = ByteArray(6 + wenziByteArr!!.size)
        result[0] = 0x2
        result[1] = getLowHex(posx).toByte()
        result[2] = getHighHex(posx).toByte()
        result[3] = getLowHex(posy).toByte()
        result[4] = getHighHex(posy).toByte()
        result[5] = length.toByte()
        var j = 6
        while (j < result.size) {
            result[j] = wenziByteArr[j - 6]
            j++
        }
        return result
    }

    @Synchronized
    override fun release() {
        // Clearing isInit and bumping the generation makes pending listeners and executor tasks
        // exit at their next check; mFocuseKeepStop ends the keep-focus loops.
        isInit = false
        connectionGeneration += 1
        mFocuseKeepStop = true
        mCommand = null
        mSendCommandTimeInteral = 200
        lastResponseTimeNanos = 0
        mLastGetVersionTime = 0
        mLastAutoFocuseTime = 0
        val value = Ptz3zInfoLiveData.getInstance().value
        value?.commandStr = ""
        value?.protocolVersion = ""
        Ptz3zInfoLiveData.getInstance().postValue(value)
        // Shared state is reset before the base connection is released.
        super.release()
        Log.e(TAG, "ptz3z--------------------release: ")
    }

    override fun getCommand(): ByteArray? = mCommand

    override fun sendCommand() {
        // Nothing is sent while the base class has no socket, or when no command is stored.
        val socketUtil = tcpSocket ?: return
        val command = getCommand()
        if (command != null && command.isNotEmpty()) {
            socketUtil.sendData(command, false)
        }
    }

    fun getHighHex(value: Int): Int {
        // Keeps only bits 8 to 15, so 1023 gives high 3 and low 255; bits above 16 are lost.
        return (value and 0xFF00) shr 8
    }

    fun getLowHex(value: Int): Int {
        return value and 0x00ff
    }

    companion object {
        @Volatile
        private var instance: Ptz3zConnHelper? = null
        fun getInstance(): Ptz3zConnHelper {
            // Fast path without locking once the instance exists.
            val existing = instance
            if (existing != null) {
                return existing
            }
            return synchronized(this) {
                // Constructing the instance runs connect from the init block, so the first
                // getInstance opens the connection.
                instance ?: Ptz3zConnHelper().also { instance = it }
            }
        }

        fun releaseIfInitialized() {
            // Does nothing if getInstance was never called, so it never creates or connects an
            // instance.
            instance?.release()
        }
    }

    init {
        // The property initializers above have already run, so connect sees isInit false. The
        // focus value is set to 500 after connecting.
        connect()
        mFocuseNum = 500
    }
}
