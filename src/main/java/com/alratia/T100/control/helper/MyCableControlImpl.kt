package com.alratia.T100.control.helper

/**
 * Cable-reel commands. Speeds, actions and distance-clear requests are sent as plain Ints.
 */
interface MyCableControlImpl{
    //申请权限
    fun forceGetAuthor(get:Boolean)
    //获取线缆自动收线速度
    fun getCableWireAutoTakeSpeed(): Int
    //设置线缆动作
    fun setWireAction(action:Int)
    //设置线缆速度
    fun setWireSpeed(speed:Int)
    //设置线缆立卷
    fun setLiJu(liJu:Int)
    //清除线缆距离
    fun setClearDisNum()
    //清除线缆距离
    fun setClearDisNumInAndroid()
    //设置爬行电机模式
    fun setCrawlMoveAction(action: Int)
    //更新验证
    fun updateDevCode()
}
