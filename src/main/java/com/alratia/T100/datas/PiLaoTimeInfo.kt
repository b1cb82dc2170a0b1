package com.alratia.T100.datas

/**
 * Every field has a default, so PiLaoTimeInfo() gives a full set. lift_wait_time is marked as
 * milliseconds; read the same way, 300_000 is five minutes and 1_800_000 thirty.
 */
data class PiLaoTimeInfo(
    /** 是否需要运动*/
    var isMove: Boolean = true,
    /** 是否需要举升*/
    var isLift: Boolean = true,
    /** 是否需要补光*/
    var isLight: Boolean = true,
    /** 是否需要上下运动*/
    var isPtzMove: Boolean = true,
    /** 是否需要上下俯仰运动*/
    var isPtzFuYangMove: Boolean = true,
    /** 是否需要缩放*/
    var isZoom: Boolean = false,
    /** 是否需要加热 */
    var isHeater: Boolean =false,
    /** 每次举升上限时长 */
    var liftTime: Int = 17,
    /** 左平移时长 */
    var ptzlrLeftTime: Int = 16,
    /** 右平移时长 */
    var ptzlrRightTime: Int = 16,
    /** 上下俯仰时长 */
    var ptzubTime: Int = 7,

    /**海康NVR云台变倍时长*/
    var hkZoomTime: Int = 7,

    /** 上下运动- 运动时间 */
    var moveTopBottomTime: Long = 300_000L,
    /** 左右运动- 运动时间 */
    var moveLeftRightTime: Long = 120_000L,
    /** 切换摄像头-运动时间 */
    var cameraChangeTime: Long = 1800_000L,
    /** 除雾测试-运动时间 */
    var fogTestTime: Long = 300_000L,
    /** PTZ复位时间*/
    var ptzResetTime:Long =6200L,

    var lift_wait_time: Long = 50L // 举升停留时间,毫秒
)
