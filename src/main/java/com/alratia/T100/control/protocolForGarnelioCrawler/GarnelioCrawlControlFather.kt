/*
 * Runs a UDP link to the crawler through BaseUdpSocketConn: getCommand hands back the frame held
 * in mAllCommand, and replies arrive at the listener registered in init. The frame starts as the
 * model query from GarnelioCommandCombine. It is switched back to that query whenever
 * T100CrawlInfoLiveData shows deviceKind -1, which connectException and restartGarnelioConnection
 * both set. Replies are parsed and their hex text is stored on the live data, while connection
 * errors mark the boards and the device offline and reset the parser. getCrawlActionArr separately
 * turns a direction and speed into two track values centred on 128.
 */
package com.alratia.T100.control.protocolForGarnelioCrawler

import android.util.Log
import com.torvatec.socketlibrary.utils.BaseUdpSocketConn
import com.torvatec.socketlibrary.utils.ByteUtil
import com.torvatec.socketlibrary.utils.UdpSocketUtil
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.helper.ControlByteUtil
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.ConstantEnum.DevArgConstant

open class GarnelioCrawlControlFather : BaseUdpSocketConn(
    DevArgConstant.Garnelio_CRAWL_IP,
    DevArgConstant.Garnelio_CRAWL_UDP_PORT,
    DevArgConstant.Garnelio_CRAWL_UDP_DATANUM,
    DevArgConstant.Garnelio_CRAWL_UDP_LOCALPORT
) {
    val TAG = "T1CrawlControlFather"

    /**
     * 每次线程获取的指令动作
     */
    @Volatile
    var mAllCommand = byteArrayOf(0x00)
    /**
     * One combiner per connection, so its resend state belongs to this instance even though its
     * lock is shared by all instances.
     */
    private val commandCombineUtil = GarnelioCommandCombine() // send command
    fun getCommandCombineUtil() = commandCombineUtil

    /**
     * Created here and never set to null in this class, yet every call goes through ?., so a null
     * parser would simply skip parsing.
     */
    private var t1CrawlParseFatherT1: GarnelioCrawlControlParser? = GarnelioCrawlControlParser()

    var curCrawlerAction = 0
        private set
    init {
        // boms 初始化为查询车型的指令
        mAllCommand = commandCombineUtil.getQueryModelCommands()
        Log.d(TAG, "sdfsfsresult+++++++++++++++++++: ")
        initConn(object : UdpSocketUtil.OnCommandResultListener {
            override fun result(resultCommand: ByteArray?, ip: String?) {
                if (resultCommand != null) {
                    // parse data
                    var parseResult = t1CrawlParseFatherT1?.parseF(resultCommand, ip)
                    if (parseResult == null) {
                        parseResult = false
                    }
                    // result command
                    val resultCommandStr = ControlByteUtil.bytes2HexString(resultCommand, resultCommand.size)
                    // Fields are changed on the current value in place without postValue, unlike
                    // connectException below, which posts the updated object.
                    val t100CrawlInfo = T100CrawlInfoLiveData.getInstance().value
                    t100CrawlInfo?.resultCommand = resultCommandStr
                    if (parseResult) {
                        // Protocol type 2 is recorded only after a successful parse.
                        T100CrawlInfoLiveData.getInstance().value?.protocolType = 2
                    }
                }
            }

            override fun connectException(error: String?) {
                val t100CrawlInfo = T100CrawlInfoLiveData.getInstance().value
                t100CrawlInfo?.crawlStateOnline = false
                // -1 marks the lift and board states unknown; deviceKind -1 also makes getCommand
                // send the model query again.
                t100CrawlInfo?.liftInfo?.liftOnline = -1
                t100CrawlInfo?.ptzInfo?.backBoardOnline = -1
                t100CrawlInfo?.ptzInfo?.mainBoardOnline = -1
                t100CrawlInfo?.crawlInfo?.deviceKind = -1
                t100CrawlInfo?.garnelioBaseInfo?.devUid = null
                t100CrawlInfo?.garnelioBaseInfo?.calibrationUid = null
                t1CrawlParseFatherT1?.reset()
                T100CrawlInfoLiveData.getInstance().postValue(t100CrawlInfo)
            }
        })
        curCrawlerAction = ControlArgs.action_Stop
    }

    /**
     * 返回本次要发送的udp命令
     */
    override fun getCommand(): ByteArray {
        val t100CrawlInfo = T100CrawlInfoLiveData.getInstance().value
        // While the device kind is unknown, whatever frame mAllCommand holds is replaced by a
        // fresh model query with a new timestamp on each call.
        if (t100CrawlInfo?.crawlInfo?.deviceKind == -1) {
            mAllCommand = commandCombineUtil.getQueryModelCommands()
        }
        if (mAllCommand != null) T100CrawlInfoLiveData.getInstance().value?.sendCommand =
            ByteUtil.bytes2HexString(mAllCommand, mAllCommand.size)

        // 已识别设备且命令第三个字节为 00 时，将动作复位为停止
        if (T100CrawlInfoLiveData.getInstance().value?.garnelioBaseInfo?.devUid != null) {
            // Byte 2 is the model byte in frames from getCommandsAll and is 00 in the model query,
            // so once a device UID is known, handing out a query or a model-0 frame sets the
            // action to stop through the helper.
            if(mAllCommand?.size!! > 3 && mAllCommand?.get(2)?.toUByte() == 0x00.toUByte()){
                GarnelioCrawlerContolHelper.getInstance().setCrawlAction(ControlArgs.action_Stop)
            }
        }
        return mAllCommand
    }

    /**
     * 重置解析状态与设备信息后重新连接，需同步锁
     */
    @Synchronized
    fun restartGarnelioConnection() {
        // Parser and device identity are cleared before restartConnection, so the restarted link
        // begins with model queries.
        t1CrawlParseFatherT1?.reset()
        T100CrawlInfoLiveData.getInstance().value?.crawlInfo?.deviceKind = -1
        T100CrawlInfoLiveData.getInstance().value?.garnelioBaseInfo?.devUid = null
        T100CrawlInfoLiveData.getInstance().value?.garnelioBaseInfo?.calibrationUid = null
        mAllCommand = commandCombineUtil.getQueryModelCommands()
        restartConnection()
    }

    /**
     * 停止连接
     */
    override fun release() {
        super.release()
    }

    /**
     * 根据动作方向和速度计算两路速度值（128 为居中）
     */
    fun getCrawlActionArr(ac: Int, speed: Int, speedMax: Int, speedRate: Double): IntArray {
        var speedLeft = 128.0f
        var speedRight = 128.0f
        // Records the direction even when it matches none of the four cases below, which leaves
        // both tracks at 128.
        curCrawlerAction = ac
        if (ac == ControlArgs.action_Up) {
            // Forward and back change only the right value, and left and right change only the
            // left value, from 128 up to 255 or down to 0 at speedRate 1.
            speedRight = speedRate.toFloat() * 127 + 128
            speedLeft = 128f
        } else if (ac == ControlArgs.action_Down) {
            speedRight = 128 - speedRate.toFloat() * 128
            speedLeft = 128f
        } else if (ac == ControlArgs.action_Left) {
            speedLeft = 128 - speedRate.toFloat() * 128
            speedRight = 128f
        } else if (ac == ControlArgs.action_Right) {
            speedLeft = speedRate.toFloat() * 127 + 128
            speedRight = 128f
        }
        // boms calculate tracks speed
        val speedTurnLeft = (speedLeft - 128) / 128
        val speedTurnRight = (speedRight - 128) / 128
        var speedLeftCacu: Float
        var speedRightCacu: Float
        // Example: action_Up, speedRate 1, speed 50, speedMax 100 gives speedRight 255, turn
        // 127/128 and standard 64, so right becomes 63.5+128 and left stays 128.
        val tempSpeedStandard =  1f * (128f / speedMax) * speed
        // Speed 0 returns 128 for both tracks whatever the direction.
        if (tempSpeedStandard == 0f) {
            speedLeftCacu = 128f
            speedRightCacu = 128f
        } else {
            speedLeftCacu = speedTurnLeft * tempSpeedStandard
            speedRightCacu = speedTurnRight * tempSpeedStandard
            // Non-zero results smaller than 10 in size are raised to 10 or -10; e.g. speedRate
            // 0.05 upward gives 3.2, which is returned as 138.
            if (speedLeftCacu > 0f && speedLeftCacu < 10f) speedLeftCacu = 10.0f
            if (speedLeftCacu < 0f && speedLeftCacu > -10f) speedLeftCacu = -10.0f
            if (speedRightCacu > 0f && speedRightCacu < 10f) speedRightCacu = 10.0f
            if (speedRightCacu < 0f && speedRightCacu > -10f) speedRightCacu = -10.0f
            speedLeftCacu += 128
            speedRightCacu += 128
        }
        // toInt truncates toward zero, so the 191.5 from the example above is returned as 191.
        return intArrayOf(speedLeftCacu.toInt(), speedRightCacu.toInt())
    }
}
