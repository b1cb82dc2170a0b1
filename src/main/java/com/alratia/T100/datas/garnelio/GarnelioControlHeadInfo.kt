/*
 * Holds one control frame header's fields as a mutable data class: error code, command and device
 * timestamps, permission bits and registration status, and renders them as a labeled string in
 * Chinese or English.
 */
package com.alratia.T100.datas.garnelio

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.LanguageUtil

/**
 * @name :T100
 * 控制帧头信息
 */
data class GarnelioControlHeadInfo(
    var errorCode: Int = 0,//错误码
    var commandTime: Long = 0,//下发时间戳
    var devTime: Long = 0,//设备时间戳
    var authorIp: Int = -1,// 公钥，字节向右排列；每bit代表一种机器码类型对应控制权限；0：不可控制；1：可控制
//Bit0：管理员账号（机器码发送）；
//Bit1：出厂密码（机器码发送）；
//Bit2：404账号（S32A.bin文件发送）
    var registerState: Int = -1,//注册状态  1：已注册；0：未注册
    var registerTime: Long = 0,//注册时间
    var registerError: Int = -1,//注册错误码;0：正常，1：设备与注册码不匹配，2：设备已注册，3：设备数已达上限
    var registerLeftDay: Int = 0,//注册剩余天数
) {
    /**
     * Replaces the generated data-class toString; unset fields print their defaults, such as -1
     * for registerState.
     */
    override fun toString(): String {
        // The language is checked on every call, and both branches print the same fields in the
        // same order.
        return if (LanguageUtil.isZhRcn(BaseApplication.context(), 0)) {
            "基础信息2(控制帧头=错误码:" + errorCode + " 下发时间戳:" + commandTime + " 设备时间戳:" + devTime + " 有权限ip:" + authorIp + ", 注册信息=注册状态" + registerState + " 注册时间:" + registerTime + " \n注册错误码:" + registerError + " 注册剩余天数:" + registerLeftDay + ")"
        } else {
            "GarnelioControlHeadInfo(baseData=errorCode:" + errorCode + " commandTime:" + commandTime + " devTime:" + devTime + " authorIp:" + authorIp + ", registerData=registerState" + registerState + " registerTime:" + registerTime + " \nregisterError:" + registerError + " registerLeftDay:" + registerLeftDay + ")"
        }

    }
}
