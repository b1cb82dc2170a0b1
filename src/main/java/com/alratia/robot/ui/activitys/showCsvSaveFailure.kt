package com.alratia.robot.ui.activitys

import com.alratia.robot.utils.toast

/**
 * 把坡度时间线 CSV 保存失败展示给用户。
 */
suspend fun showCsvSaveFailure(throwable: Exception) {
    (throwable.message ?: "保存坡度 CSV 失败").toast()
}
