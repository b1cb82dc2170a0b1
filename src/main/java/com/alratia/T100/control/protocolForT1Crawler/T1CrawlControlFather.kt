/*
 * Drives the crawler over UDP: the base connection asks getCommand for each outgoing frame, and
 * init routes replies and connection errors back here. getCommand returns a fixed stop frame
 * whenever Constants.mHmiCanControl is false. Otherwise it returns the frame last stored through
 * setMAllCommand and copies it as hex into the shared crawl live data. Replies go to a
 * T1CrawlCrawlControlParser. A connection error clears the online and identity fields in the live
 * data, resets the parser and posts the result. getCrawlActionArr turns a direction and speed into
 * two motor values around the neutral 128.
 */
package com.alratia.T100.control.protocolForT1Crawler

import android.util.Log
import com.torvatec.socketlibrary.utils.BaseUdpSocketConn
import com.torvatec.socketlibrary.utils.ByteUtil
import com.torvatec.socketlibrary.utils.UdpSocketUtil
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.ConstantEnum.DevArgConstant
import com.alratia.robot.common.Constants

open class T1CrawlControlFather : BaseUdpSocketConn(
    DevArgConstant.T1_CRAWL_IP, DevArgConstant.T1_CRAWL_UDP_PORT, DevArgConstant.T1_CRAWL_UDP_DATANUM,
    DevArgConstant.T1_CRAWL_UDP_LOCALPORT
) {
    val TAG = "T1CrawlControlFather"
    /**
     * Volatile so a frame stored by setMAllCommand on one thread is seen by the thread that calls
     * getCommand.
     */
    @Volatile
    private var mAllCommand = byteArrayOf(0xA7.toByte(), 0x7A, 0x00, 0x04, 0x00, 0x00)
    private val commandCombineUtil = T1CommandCombine()
    fun setMAllCommand(command: ByteArray) { mAllCommand = command }
    fun getCommandCombineUtil() = commandCombineUtil
    private val M_STOP_MOVE_COMMAND = "A7 7A 00 1C 00 02 16 0C 05 00 0A 01 01 80 80 00 00 00 00 00 0A 02 00 05 00 00 00 00 00 00"

    override fun getCommand(): ByteArray? {
        // Without HMI control the stop command is sent instead of the current one
        if (!Constants.mHmiCanControl && M_STOP_MOVE_COMMAND != null) {
            return ByteUtil.getByteFromHexStr(M_STOP_MOVE_COMMAND)
        }
        if (mAllCommand != null) {
            // Stores the outgoing frame as hex for display; if the live data holds no value,
            // nothing is stored.
            T100CrawlInfoLiveData.getInstance().value?.sendCommand =
                ByteUtil.bytes2HexString(mAllCommand, mAllCommand.size)
        }
        return mAllCommand
    }

    /**
     * The parser is reset before restartConnection so its state is cleared before the new link
     * delivers replies.
     */
    @Synchronized
    fun restartT1Connection() {
        if (t1CrawlParseFatherT1 != null) {
            t1CrawlParseFatherT1!!.reset()
        }
        restartConnection()
    }

    private var t1CrawlParseFatherT1: T1CrawlCrawlControlParser? = null
    override fun release() {
        super.release()
    }

    /**
     * Written only by getCrawlActionArr, so it holds the last requested action even when that call
     * returned neutral values.
     */
    var curCrawlerAction = ControlArgs.action_Stop
        private set

    /**
     * Runs after the property initializers above, so the parser assigned here is not replaced by
     * the null initializer of t1CrawlParseFatherT1.
     */
    init {
        t1CrawlParseFatherT1 = T1CrawlCrawlControlParser()
        initConn(object : UdpSocketUtil.OnCommandResultListener {
            override fun result(bs: ByteArray, ip: String) {
                if (t1CrawlParseFatherT1 != null) t1CrawlParseFatherT1!!.parseF(bs, ip)
            }

            override fun connectException(ex: String?) {
                // Marks the crawler offline, sets board, light and device fields to -1 and uids to
                // null, then posts the same object so observers see the change.
                val crawlInfoT100 = T100CrawlInfoLiveData.getInstance().value

                crawlInfoT100?.crawlStateOnline = false
                crawlInfoT100?.ptzInfo?.mainBoardOnline = -1
                crawlInfoT100?.ptzInfo?.backBoardOnline = -1

                crawlInfoT100?.liftInfo?.liftOnline = -1
                crawlInfoT100?.liftInfo?.lightTopOnline = -1
                crawlInfoT100?.liftInfo?.lightBottomOnline = -1
                crawlInfoT100?.crawlInfo?.contorlIp = -1
                crawlInfoT100?.crawlInfo?.deviceKind = -1
                crawlInfoT100?.garnelioBaseInfo?.devUid = null
                crawlInfoT100?.garnelioBaseInfo?.calibrationUid = null

                if (t1CrawlParseFatherT1 != null) t1CrawlParseFatherT1!!.reset()
                T100CrawlInfoLiveData.getInstance().postValue(crawlInfoT100)
            }
        })
    }

    /**
     * Returns [left, right] motor values where 128 is stop. Up drives only the right value and
     * Left only the left; any other action keeps both at 128. Example: Up, speedRate 0.5, speed
     * 50, speedMax 100 gives rightMotor 191.5, rightPower 0.496, speedRatio 64, right 31.75 + 128
     * = 159, left 128.
     */
    fun getCrawlActionArr(ac: Int, speed: Int, speedMax: Int, speedRate: Double): IntArray {
        curCrawlerAction = ac
        var leftMotor = 128f
        var rightMotor = 128f

        Log.d(TAG, "getCrawlActionArr0: $ac")
        when (ac) {
            ControlArgs.action_Up -> {
                leftMotor = 128f
                rightMotor = 128f + speedRate.toFloat() * 127
            }
            ControlArgs.action_Down -> {
                leftMotor = 128f
                // Down and Left scale by 128, so a full rate reaches 0; Up and Right scale by 127,
                // so they top out at 255.
                rightMotor = 128f - speedRate.toFloat() * 128
            }
            ControlArgs.action_Left -> {
                leftMotor = 128f - speedRate.toFloat() * 128
                rightMotor = 128f
            }
            ControlArgs.action_Right -> {
                leftMotor = 128f + speedRate.toFloat() * 127
                rightMotor = 128f
            }
        }

        // Power is the signed share of full travel, from -1 up to 127/128.
        var leftPower = (leftMotor - 128) / 128
        var rightPower = (rightMotor - 128) / 128

        // Speed sets the magnitude as a share of 128. For example, speed 25 of speedMax 100 gives
        // 32, so a full forward power gives 32 + 128 = 160.
        val speedRatio = 128f / speedMax * speed

        if (speedRatio != 0f) {
            leftMotor = speedRatio * leftPower
            rightMotor = speedRatio * rightPower
            // Non-zero values are kept at least 10 away from the neutral point
            if (leftMotor > 0 && leftMotor < 10) leftMotor = 10f
            if (leftMotor < 0 && leftMotor > -10) leftMotor = -10f
            if (rightMotor > 0 && rightMotor < 10) rightMotor = 10f
            if (rightMotor < 0 && rightMotor > -10) rightMotor = -10f
            leftMotor += 128
            rightMotor += 128

            return intArrayOf(leftMotor.toInt(), rightMotor.toInt())
        } else {
            // A zero speed returns neutral on both sides, whatever the action.
            return intArrayOf(128, 128)
        }
    }
}
