package com.alratia.T100.datas

/**
 * @name :T100
 */
data class  WheelInfo(
    /** 设备名字  */
    var deviceName: String = "",//设备名字
    /** 轮持别名称  */
    var wheelNameAliasArr: Array<String> = arrayOf(),// 轮子名字
    /** 轮子尺寸  */
    var wheelSizeArr: Array<Int> = arrayOf(),//轮子尺寸
    /** 离地高度  */
    var rideHeightArr: Array<Float> = arrayOf(),//离地高度
) {

}
