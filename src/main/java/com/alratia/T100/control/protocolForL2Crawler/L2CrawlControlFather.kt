/*
 * Keeps one fixed-length UDP control frame for the L2 crawler in memory and hands it to the socket
 * base class whenever it asks for a command. Subclasses change single bytes of the frame through
 * operator and operatorHL, using the index fields below, so the next send carries the new state.
 * Incoming packets go to a shared parser. A connection failure marks the crawl, lift, PTZ and
 * device ids offline in the shared live data and resets that parser. Before every send, getCommand
 * asks for a uid while none is known and otherwise lets the subclass refresh the time fields.
 */
package com.alratia.T100.control.protocolForL2Crawler

import android.text.TextUtils
import com.torvatec.socketlibrary.utils.BaseUdpSocketConn
import com.torvatec.socketlibrary.utils.ByteUtil
import com.torvatec.socketlibrary.utils.UdpSocketUtil
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.ConstantEnum.DevArgConstant
import com.alratia.robot.common.Constants

abstract class L2CrawlControlFather : BaseUdpSocketConn(DevArgConstant.L2_CRAWL_IP,
                                                        DevArgConstant.L2_CRAWL_UDP_PORT,
                                                        DevArgConstant.L2_CRAWL_UDP_DATANUM,
                                                        DevArgConstant.L2_CRAWL_UDP_LOCALPORT){

    //"move" vars
    var movePosition = 7
    //云台 角度  0 默认  1 ⬅ 2 ➡
    var ptzPosition = 11
    /**
     * Each position field is the index of a segment's number byte in mAllCommand, one past its
     * length byte, and data bytes follow at +1, +2 and so on. For example the lift segment 4, 3,
     * 0, 0 sits at indices 14 to 17, so index 15 holds 3 and liftMovePosition + 1 is 16.
     */
    var liftMovePosition = 15
    var zfPosition = 19
    var lfPosition = 23
    var lbPosition = 27
    var liftHeightPosition = 31
    var posePosition = 35

    var ptzAnglePosition = 41

    var dynamoStatePosition = 47
    var machineStatePosition = 55
    var liftStatePosition = 63

    var ptzStatePosition = 71
    var lightStatePosition = 81
    var remoteDevicePosition = 89
    var updatePosition = 97;

    /**
     * Time in milliseconds of the last registration write. The subclass holds off uid requests and
     * time writes until 3000 ms after it.
     */
    protected var mLastRegisterTime:Long = 0

    /**
     * Receives every incoming packet, and is reset on connection failure and in
     * restartL2Connection.
     */
    private var l2CrawlParseFatherT1: L2CrawlCrawlControlParser? =
        L2CrawlCrawlControlParser()

    //完整的控制帧 每段为 长度 编号 数据
    var mAllCommand = byteArrayOf(
        // 帧头
        -91, 90, 102, 0, 0x10, 0,
        // movePosition: +1 速度 +2 方向
        0x04, 1, 0, 16,
        // ptzPosition
        4, 2, 5, 0,
        // liftMovePosition
        4, 3, 0, 0,
        // zfPosition
        4, 4, 0, 0,
        // lfPosition
        4, 5, 0, 0,
        // lbPosition
        4, 6, 0, 0,
        // liftHeightPosition
        4, 0x13, 0x00, 0x00,
        // posePosition
        6, 0x14, 0x00, 0x00, 0x00, 0x00,
        // ptzAnglePosition
        6, 0x15, 0x00, 0x00, 0x00, 0x00,
        // dynamoStatePosition
        8, 0x16, 0x00, 0x00, 0x00, 0, 0, 0,
        // machineStatePosition
        8, 0x17, 0x00, 0x00, 0x00, 0, 0, 0,
        // liftStatePosition
        8, 0x18, 0x00, 0x00, 0x00, 0, 0, 0,
        // ptzStatePosition
        10, 0x19, 0x00, 0x00, 0x00, 0, 0, 0, 0, 0,
        // lightStatePosition
        8, 0x1a, 0x00, 0x00, 0x00, 0, 0, 0,
        // remoteDevicePosition
        8, 0x1B, 0x00, 0x00, 0x00, 0, 0, 0,
        // updatePosition
        8, 0x20, 0x00, 0x00, 0x00, 0, 0, 0
    )

    init {
        // The listener is registered while the object is being constructed, so any subclass
        // instance is wired to the parser from the start.
        initConn(object : UdpSocketUtil.OnCommandResultListener {
            override fun result(resultByte: ByteArray, ipAddress: String) {
                l2CrawlParseFatherT1?.let {
                    it.parseF(resultByte, ipAddress)}
            }
            override fun connectException(str: String) {
                // Marks each known sub-device offline with -1 and clears both uids, so getCommand
                // starts requesting a uid again. The same live data object is then posted with
                // postValue, which may be called from a background thread.
                T100CrawlInfoLiveData.getInstance().value?.run {
                    crawlStateOnline = false
                    liftInfo?.liftOnline = -1
                    ptzInfo?.backBoardOnline = - 1
                    ptzInfo?.mainBoardOnline = - 1
                    crawlInfo?.deviceKind = -1
                    garnelioBaseInfo?.devUid = null
                    garnelioBaseInfo?.calibrationUid = null
                }
                l2CrawlParseFatherT1?.reset()
                T100CrawlInfoLiveData.getInstance().postValue(T100CrawlInfoLiveData.getInstance().value)
            }
        })
    }

    /**
     * 按掩码修改命令中的一个字节
     * @param SourcePosition 要修改的字节下标
     * @param InputByte 与该字节原内容相与的掩码
     * @param operationDate 相或写入的值
     */
    open fun operator(SourcePosition: Int, InputByte: Int, operationDate: Int) {
        //and 0xff 避免字节被符号扩展成负数
        mAllCommand[SourcePosition] =  (InputByte and  mAllCommand[SourcePosition]
                .toInt() and 0xff or operationDate)
            .toByte()
    }

    //height 写入高4位 low 左移1位写入
    open fun operatorHL(SourcePosition: Int, height: Int, low: Int) {
        // Replaces the whole byte and drops any bits already there: height 2 and low 1 give 0x20 |
        // 0x02 = 0x22.
        mAllCommand[SourcePosition] = (height.shl(4) or low.shl(1)).toByte()
    }

    //进行校验操作
    override fun getCommand(): ByteArray {

        //如果获取不到uid  就一直去拿 否则 就直接进行常规的发送
        if (T100CrawlInfoLiveData.getInstance().value?.garnelioBaseInfo?.devUid == null)
            // This calls getUid on the helper singleton, and doRegisterNeed below may call getUid
            // again on this object while the uid is still null.
            L2CrawlerControlHelper.getInstance().getUid()
        // Without HMI control, the low nibble of the direction byte at index 9 is cleared on every
        // send, so the crawler gets direction 0 whatever setCrawlAction wrote.
        if (!Constants.mHmiCanControl)
            operator(movePosition + 2, 0xF0, 0)

        // The hex copy is taken before doRegisterNeed runs, so it lacks the uid or time bytes
        // written just below, although the returned array includes them.
        T100CrawlInfoLiveData.getInstance().value?.sendCommand =
            ByteUtil.bytes2HexString(mAllCommand, mAllCommand.size)

        //一段时间发送一次校验
        doRegisterNeed()

        // The frame array itself is returned, not a copy, so later operator calls also change the
        // array that was handed out.
        return mAllCommand
    }

    /**
     *  没有 uid 时去获取 uid 否则更新时间
     */
    private fun doRegisterNeed(){
        // TextUtils.isEmpty counts both null and empty as missing.
        val uid = T100CrawlInfoLiveData.getInstance().value?.garnelioBaseInfo?.devUid

        when{
            TextUtils.isEmpty(uid) -> getUid()
            else -> updateUtcTime()
        }
    }

    abstract fun getUid()

    //更新时间戳
    abstract fun updateUtcTime()

    /**
     * 重置解析器并重新连接
     */
    @Synchronized
    fun restartL2Connection(){
        // The parser is reset before reconnecting so it starts fresh on the new link, and
        // @Synchronized keeps two restarts from interleaving.
        l2CrawlParseFatherT1?.reset()
        restartConnection()
    }

    override fun release() {
        super.release()
    }
}
