package com.alratia.robot.helpers.ptzHelper

/**
 * HY 机芯聚焦模式切换：0 为自动，其它为手动。
 */
object CamControlHy {
    private val hyOsdUtil by lazy { CamHyOsdUtil() }

    fun setFocuseMode(mode: Int) {
        hyOsdUtil.focusMode(mode == 0)
    }
}
