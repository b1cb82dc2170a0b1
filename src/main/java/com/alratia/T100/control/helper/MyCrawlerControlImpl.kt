package com.alratia.T100.control.helper

/**
 * setPtzMoveWithAngle turns by the given amounts, while setPtzMoveToAngle moves to absolute
 * angles. Both take roll before pitch.
 */
interface MyCrawlerControlImpl{
    //申请权限
    fun forceGetAuthor(get:Boolean)
    //更新验证
    fun updateDevCode(devObj: Int, cotrol: Int)
    //注册码
    fun setRegistrationCode(code:String)
    //设置爬行电机
    fun setCrawlAction(action:Int)
    //设置爬行电机（xy轴）
    fun setCrawlActionInXy(x:Int, y:Int)
    //设置爬行电机带距离增量
    fun setCrawlActionWithDistanceRate(action:Int, rate: Double)
    //设置爬行电机速度
    fun setCrawlSpeed(speed:Int, speedMax:Int)
    //设置云台电机
    fun setPtzAction(action:Int)
    //设置云台电机（带速度偏移）
    fun setPtzAction(action:Int, speedOffset:Float)
    //设置云台电机速度
    fun setPtzSpeed(speed:Int)
    //按指定角度转动云台电机
    fun setPtzMoveWithAngle(angleRoll:Int,anglePitch:Int)
    //设置云台电机绝对到指定角度
    fun setPtzMoveToAngle(angleRoll:Int,anglePitch:Int)
    //设置补光灯
    fun setFarLight(power:Int)//设置远灯
    //设置云台雨刷器
    fun setMotorControlElect(motorValue:Int)
    //设置升降机构
    fun setLiftCran(action:Int)
    fun setliftPlusLight(power:Int)//设置升降机构灯光
    /**
     * Same (controlNum, calibrationPos) shape as setPtzCalibration, but for the lift.
     */
    fun setLiftCraneCalibration(controlNum: Int, calibrationPos: Int) //设置升降机构校准
    //光功能
    fun setbackLight(power:Int)
    //云台新增
    fun setPtzCalibration(controlNum: Int, calibrationPos: Int)//云台校准设置
    fun setPtzLight(power:Int)//云台补光灯
    fun setPtzLaserSwitch(sw:Int)//云台激光灯控制
    fun setPtzPeHeaterSwitch(sw:Int)//云台加热红外开关设置
    fun clearPlugAlarm(sw:Int)//清除插头警报
    //获取离合器状态
    fun getclutchState():Int
    /**
     * Paired with getclutchState, which reads the state this sets.
     */
    fun setClutch(action:Int)//离合器
    fun get512WirelessTransmitter():Int//获取数传模块
    fun set512WirelessTransmitter(action:Int)//设置数传模块开关
}
