/*
 * Turns each reply frame from the cable device into fields of the shared T100CablelInfoLiveData
 * value and posts it. On a connection error it marks the device offline instead. Frames shorter
 * than MIN_FRAME_LENGTH are dropped before any field is touched.
 */
package com.alratia.T100.control.protocolForT1Cable

import android.text.TextUtils
import com.torvatec.socketlibrary.utils.ByteUtil
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.robot.common.Constants
import com.alratia.robot.ui.dialogs.JimiOffsetSetDialog
import com.alratia.robot.utils.AppUtils

/**
 * des:指令解析
 */

class T1CableParser {
    fun parse(bytes: ByteArray?, ip: String?) {
        if (bytes == null || bytes.size < MIN_FRAME_LENGTH) {
            return
        }
        val tempData = T100CablelInfoLiveData.getInstance().value
        //保存最新的控制指令
        tempData?.resultCommand = ByteUtil.bytes2HexString(bytes, bytes.size)
        tempData?.cableOnline = true
        // Bytes 14 to 17 form a little-endian 32-bit count; for example, 10 27 00 00 gives 0x2710
        // = 10000.
        val distance: Long =
            ((((bytes[14].toUByte().toInt()) and 0xff) or ((bytes[15].toUByte().toInt()) and 0xff shl 8)
                    or ((bytes[16].toUByte().toInt()) and 0xff shl 16)
                    or ((bytes[17].toUByte().toInt()) and 0xff shl 24)).toLong())
        //处理接收到的长度偏移系数
        val disOffsetFloat =
            (distance + ((1 - JimiOffsetSetDialog.getDistanceOffset()) * distance.toFloat())).toLong()
        //电量显示值
        val batteryNum = ((bytes[13].toUByte().toInt()) and 0xff)
        val andchor_distance: Long =
            T100CablelInfoLiveData.getInstance().value?.distanceAnchor ?: 0
        // distanceSource is distance × (2 − offset): with offset 1.0, 10000 stays 10000, and with
        // 0.9 it becomes 11000.
        tempData?.distanceSource = disOffsetFloat
        // Measured from the anchor that setClearDisNumInAndroid sets, so it reads 0 right after
        // that call.
        tempData?.distanceNum = (disOffsetFloat - andchor_distance)
        tempData?.batteryNum = (batteryNum)
        // Each of bytes 36 to 39 becomes one unsigned decimal field, and the four fields are
        // joined with dots.
        val controlIpstr =
            ((bytes[36].toUByte().toInt()) and 0xff).toString() + "." + ((bytes[37].toUByte().toInt()) and 0xff) + "." + ((bytes[38].toUByte().toInt()) and 0xff) + "." + ((bytes[39].toUByte().toInt()) and 0xff)
        tempData?.controlIp = (controlIpstr)
        // AppUtils.getPadIp is called only when Constants.PadIp is empty, and only then is PadIp
        // read.
        if (TextUtils.isEmpty(Constants.PadIp)) {
            AppUtils.getPadIp()
        }
        val padIpstr = Constants.PadIp
        tempData?.localIp = (padIpstr)
        T100CablelInfoLiveData.getInstance().postValue(tempData!!)
    }

    companion object {
        //解析所需的最小帧长度（读取到索引39）
        private const val MIN_FRAME_LENGTH = 40
    }

    //已断开连接
    fun connException(e: String?) {
        val value = T100CablelInfoLiveData.getInstance().value
        value?.cableOnline = false
        T100CablelInfoLiveData.getInstance().postValue(value!!)
    }
}
