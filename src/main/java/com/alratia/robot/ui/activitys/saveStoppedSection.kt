/*
 * Finishes a stopped recording. The section is deselected and saved under the project's language.
 * If the section has a stored video path, the project's recording is then completed with the
 * current relative distance and the recorded duration.
 */
package com.alratia.robot.ui.activitys

import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.utils.HmxConstant

/**
 * 录制停止时保存段，并回填录制完成后的段状态。
 */
suspend fun stopSlopeCollectionSave(
    stopped: Section,
    stoppedProject: Project,
    model: HmxMainViewModel
) {
    // 取消选中后立即保存段
    stopped.selected.set(false)
    // The section is saved before completeRecording, so it already exists in the store when its
    // recording is completed.
    ReportLibraryProjectStore.saveSection(stopped, stoppedProject.language)
    // Only the first stored video path is used. An empty list skips completion, and a missing
    // videoInfo reports a duration of 0.
    stopped.videoPath.firstOrNull()?.let { storedPath ->
        ReportLibraryProjectStore.completeRecording(
            project = stoppedProject,
            section = stopped,
            videoPath = storedPath,
            inspectionLength = HmxConstant.curRelativeDistance,
            durationSeconds = model.videoInfo.value?.recordTimeNum ?: 0L
        )
    }
}
