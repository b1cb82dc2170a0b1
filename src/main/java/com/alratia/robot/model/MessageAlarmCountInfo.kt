package com.alratia.robot.model

/**
 * 定义消息提醒数量
 */
data class MessageAlarmCountInfo(var messangeNum:Int=0,        //消息数量
                                 var crawlerGasPresureAlarm:Boolean=false,   //爬壁机气压异常报警
                                 var ptzGasPresureAlarm:Boolean=false,   //云台气压异常报警
                                 var emergencyBtnAlarm:Boolean=false,        //急停报警
                                 var crawlerPitchAlarm:Boolean=false,        //爬壁机俯仰报警
                                 var crawlerRollAlarm:Boolean=false,         //爬壁机横滚报警
                                 var registerAlarm:Boolean=false)          //注册报警
