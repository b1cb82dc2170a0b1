package com.alratia.robot.model

/**
 * 相机当前配置（曝光模式、增益、光圈、快门档位、白平衡模式及红/蓝增益）。
 */
class CameraConfigInfo {
    var expMode: Int = 0
    var gain: Int = 0
    var iris: Int = 0
    var shutter: Int = 0
    var wbModel: Int = 0
    var wbRed: Int = 0
    var wbBlue: Int = 0
}
