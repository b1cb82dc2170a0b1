package com.alratia.robot.model

/**
 * 设备气体信息（DevGasInfoLiveData 的初值）。
 */
class GasInfo
