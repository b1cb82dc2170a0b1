package com.alratia.T100.datas.garnelio

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.LanguageUtil

/**
 * @name :T100
 * 对应BaseData
 */
data class GarnelioBaseInfo(
    /**错误码 。只有错误码为0的才需要处理 */
    var errorCode: Int = 0,
    /** 协议类型，对外是兼容BMS协议显示，内部区分 */
    var protocolName: String? = null,//协议类型
    /** 1：RCCMC 2：MCSDB 3：DBMC 4：BMSDB 5：IOT */
    var devVersion: String? = null,//设备版本，通过以上协议名称区别
    /** 设备类型。设备类型，0：unknow；1：BMS 2:RCSS */
    var devType: Int? = null,//设备类型。设备类型，0：unknow；1：BMS 2:RCSS
    /** 0：RCCMC协议类型时，显示的前8bit RCSS+0:RCDB；MCSDB协议类型的前8bit ：MCBMS+0:MCDB；DBMC协议类型的前8bit ：DBRCSS+0:DBMC；BMSDB协议类型前8bit ：BMS+0:MCDB */
    var devUid: String? = null,// 设备ID,机器码。0：RCCMC 0：MCSDB 0：DBMC
    /** 1：已注册；0：未注册 */
    var registerState: Int = -1,//注册状态:1：已注册；0：未注册
    /**注册时间  */
    var registerTime: Long = -1L,//注册时间
    var authorIp: Int = -1,// 公钥，字节向右排列；每bit代表一种机器码类型对应控制权限；0：不可控制；1：可控制 Bit0：管理员账号（机器码发送）；Bit1：出厂密码（机器码发送）；Bit2：404账号（S32A.bin文件发送）🤞1,2或404就代码未注册,非管理员只能读取
) {
    /**标定的ID */
    var calibrationUid: String? = null
    /**
     * calibrationUid lives in the class body, so the generated equals, hashCode and copy ignore
     * it, and neither string below prints it.
     */
    override fun toString(): String {
        // The locale is checked on each call, so log text follows the current language; keep both
        // branches listing the same fields.
        return if (LanguageUtil.isZhRcn(BaseApplication.context(), 0)) {
            "基础信息(获取信息帧头=设备类型:" + devType + " 有权限ip:" + authorIp + " 错误码:" + errorCode + " 协议名称:" + protocolName + " 协议版本:" + devVersion + ",机器码=devUid:" + devUid + " 注册状态:" + registerState + " 注册时间:" + registerTime + ")"
        } else {
            "GarnelioBaseInfo(baseData=devType:" + devType + " authorIp:" + authorIp + " errorCode:" + errorCode + " protocolName:" + protocolName + " devVersion:" + devVersion + ",registerData=devUid:" + devUid + " registerState:" + registerState + " registerTime:" + registerTime + ")"
        }
    }
}
