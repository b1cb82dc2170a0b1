/*
 * Mutable snapshot of the received screen state, held by Drc300ScreenRecvLiveData.
 */
package com.alratia.T100.datas.drc300Cable

/**
 * Every field defaults to false or zero, and online is false, so a no-argument instance reads as
 * offline.
 */
data class Drc300ScreenRecvData(
    var powerClose: Boolean = false,
    var liftControl: Int = 0,
    var crawlerSpeed: Int = 0,
    var crawlerControl: Int = 0,
    var ptzSpeed: Int = 0,
    var ptzControl: Int = 0,
    var lightPowerOpen: Boolean = false,
    var autoCableControlOpenStatus: Boolean = false,
    var cableTorque: Int = 0,
    var cableSpeed: Int = 0,
    var manualCableControlStatus: Int = 0,
    var connectTime: Long = 0L,
    var online: Boolean = false,
    var crawlerPowerControl: Int = 0,
    var powerOffDialogState: Int = 0,
)
