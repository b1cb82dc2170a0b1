/*
 * Data holder for a crawl device's base status codes, with a toString that lists them under
 * Chinese or English labels chosen when it is called.
 */
package com.alratia.T100.datas

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.LanguageUtil

/**
 * Every field except connNum defaults to -1, so a field that was never set prints as -1; equals,
 * hashCode and copy use all nine constructor properties.
 */
data class CrawlBaseInfo (
    var connNum:Int = 0,
    var contorlIp:Int = -1,
    var deviceKind:Int = -1,
    var ptzKind:Int = -1,
    var liftCranKind:Int = -1,
    var devState:Int = -1,
    var ptzCameraType:Int = -1,
    var frontCameraType:Int = -1,
    var backCameraType:Int = -1,
){
    /**
     * The embedded newlines split the output into three lines of three fields each: connection and
     * control first, then ptz, lift and state, then the three camera types.
     */
    override fun toString(): String {
        return if (LanguageUtil.isZhRcn(BaseApplication.context(), 0)){
            "爬行器类型(类型信息=连接数量 :$connNum" +
                    "   控制权ip :$contorlIp" +
                    "   爬行器类型 :$deviceKind" +
                    "   \n云台类型 :$ptzKind" +
                    "   升降架类型 :$liftCranKind" +
                    "   设备状态 :$devState" +
                    "  \n 云台机芯类型 :$ptzCameraType" +
                    "   前视机芯类型 :$frontCameraType" +
                    "   后置机芯类型 :$backCameraType" +
                    ")"
        }else{
            "CrawlBaseInfo(data=connNum :$connNum" +
                    "   contorlIp :$contorlIp" +
                    "   deviceKind :$deviceKind" +
                    "   \nptzKind :$ptzKind" +
                    "   liftCranKind :$liftCranKind" +
                    "   devState :$devState" +
                    "  \n ptzCameraType :$ptzCameraType" +
                    "   frontCameraType :$frontCameraType" +
                    "   backCameraType :$backCameraType" +
                    ")"
        }
    }
}
