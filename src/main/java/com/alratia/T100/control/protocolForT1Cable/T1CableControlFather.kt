/*
 * Keeps one shared control-command byte buffer on a UDP connection to the cable device, and lets
 * subclasses edit it one byte at a time. Construction creates a T1CableParser and registers a
 * listener, so each reply and each connection error from the socket base class goes straight to
 * it. getCommand hands the buffer back to the base class and mirrors it as hex into
 * T100CablelInfoLiveData. operator makes every in-place edit while holding the object lock.
 */
package com.alratia.T100.control.protocolForT1Cable

import com.torvatec.socketlibrary.utils.BaseUdpSocketConn
import com.torvatec.socketlibrary.utils.ByteUtil
import com.torvatec.socketlibrary.utils.UdpSocketUtil
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.robot.ConstantEnum.DevArgConstant
import com.alratia.robot.common.Constants

/**
 * des: 索道线控制父类
 */

abstract class T1CableControlFather : BaseUdpSocketConn(DevArgConstant.L2_CABLE_IP, //ip
    DevArgConstant.L2_CABLE_UDP_PORT, //端口号
    DevArgConstant.L2_CABLE_UDP_DATANUM, DevArgConstant.L2_CABLE_UDP_LOCALPORT_NEW //本地口号
) {
    //用于合并控制指令，减少发送指令数
    @Volatile
    var mCommandAll: ByteArray = byteArrayOf(
        0xa5.toByte(),
        0x5a.toByte(),
        0x2e,
        0x00,
        0x06,
        0x00,
        0x04,
        0x07,
        0x00,
        0x40,
        0x08,
        0x10,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x08,
        0x11,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x06,
        0x12,
        0x00,
        0x00,
        0x00,
        0x00,
        0x08,
        0x1c,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x08,
        0x21,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00,
        0x00
    )

    //解析指令
    private var parseUtil: T1CableParser

    init {
        parseUtil = T1CableParser()
        initConn(object : UdpSocketUtil.OnCommandResultListener {
            override fun result(result: ByteArray?, ip: String?) {
                parseUtil.parse(result, ip)
            }

            override fun connectException(e: String?) {
                parseUtil.connException(e)
            }
        })
    }

    /**
     * Returns the live array, not a copy, so edits that operator makes after this call land in the
     * same array the caller holds. When Constants.mHmiCanControl is false, the high nibble of byte
     * 8 is forced to 0 first.
     */
    override fun getCommand(): ByteArray {
        //锁定与解锁指令
        if (!Constants.mHmiCanControl) { //无人员操作
            //锁定
            operator(8, 15, 0)
        }
        if (mCommandAll != null) {
            T100CablelInfoLiveData.getInstance().value?.sendCommand =
                ByteUtil.bytes2HexString(mCommandAll, mCommandAll.size)
        }
        return mCommandAll
    }

    /**
     * 修改总指令中的某个字节
     * @param position  字节索引
     * @param arg1      与原值相与的掩码
     * @param arg2      再相或的值
     */
    @Synchronized
    fun operator(position: Int, arg1: Int, arg2: Int) {
        // Keeps the bits selected by arg1, then ORs in arg2; for example, byte 0x3A with arg1 15
        // and arg2 0x20 gives 0x0A | 0x20 = 0x2A. @Synchronized keeps two read-modify-write edits
        // from interleaving.
        mCommandAll!![position] =
            (((mCommandAll!![position].toUByte().toInt()) and arg1) or arg2).toByte()
    }
}
