/*
 * Saves a defect to the project and section held by a pending standard-defect request, logs its
 * request id, and returns the store's success flag.
 */
package com.alratia.robot.ui.activitys

import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.model.DefectItem
import com.licheedev.myutils.LogPlus

private fun savePendingDefect(
    newDefect: DefectItem,
    pending: HmxMainViewModel.PendingStandardDefect
): Boolean {
    LogPlus.e("缺陷信息==>$newDefect, captureRequestId=${pending.requestId}")
    return ReportLibraryProjectStore.saveDefect(pending.project, pending.section, newDefect)
}
