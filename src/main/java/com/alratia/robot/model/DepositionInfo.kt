/*
 * Groups pipe-section header strings with a list of DepositionData samples; the list is created
 * once and only its contents change.
 */
package com.alratia.robot.model

/**
 * 一段录像的沉积/姿态记录：管段信息和各采样点，写入 filePath。
 */
class DepositionInfo {
    var pipeDiameter: String? = null
    var inspectAddr: String? = null
    var startWellNum: String? = null
    var endWellNum: String? = null
    var inspectDirection: String? = null
    var filePath: String? = null
    val dataList: MutableList<DepositionData> = ArrayList()
}
