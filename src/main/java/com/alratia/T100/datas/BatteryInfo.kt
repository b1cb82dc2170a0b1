/*
 * Holds voltage and capacity readings for two batteries, all defaulting to 0f, and formats them
 * with Chinese or English labels.
 */
package com.alratia.T100.datas

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.LanguageUtil

class BatteryInfo (
    var voltage1:Float = 0f,
    var capacity1:Float = 0f,
    var voltage2:Float = 0f,
    var capacity2:Float = 0f
){
    override fun toString(): String {
        // The language is checked on every call, not stored, so each call picks its labels anew.
        return if (LanguageUtil.isZhRcn(BaseApplication.context(), 0)){
            "电池信息(电池信息=电池电压1:$voltage1 电池容量1:$capacity1 电池电压2:$voltage2 电池容量2:$capacity2)"
        }else{
            "BatteryInfo(BatteryData=voltage1:$voltage1 capacity1:$capacity1 voltage2:$voltage2 capacity2:$capacity2)"
        }
    }
}
