/*
 * Waits for the sampling job to finish, then exports the stored samples of the stopped slope
 * record as a CSV at its video path. Failures other than cancellation are logged and shown to the
 * user on the main thread.
 */
package com.alratia.robot.ui.activitys

import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.dao.SlopeData
import com.alratia.robot.utils.SlopeCsv
import com.licheedev.myutils.LogPlus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * 所有坡度传感器采样落库后，落盘坡度时间线 CSV。
 */
suspend fun stopSlopeCollectionCleanup(slopeJob: Job, stoppedSlope: SlopeData) {
    slopeJob.join() // CSV 必须等所有时间线样本落库后再导出。
    // A non-positive id means no slope record was stored, so no samples can be queried.
    if (stoppedSlope.sdId <= 0L) return
    try {
        // The samples are read by the slope record's id and written to the CSV for its video path.
        SlopeCsv.write(
            stoppedSlope.videoPath,
            HmiUipAppConstants.dbHelper.querySensorBySdId(stoppedSlope.sdId)
        )
    } catch (e: CancellationException) {
        throw e // 不吞掉协程取消。
    } catch (e: Exception) {
        LogPlus.e("保存坡度 CSV 失败：${e.message}")
        // Switches to the main dispatcher because showCsvSaveFailure shows a toast.
        withContext(Dispatchers.Main) { showCsvSaveFailure(e) }
    }
}
