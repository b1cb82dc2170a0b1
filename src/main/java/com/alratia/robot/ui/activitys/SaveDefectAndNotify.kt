/*
 * Saves a defect on the IO dispatcher, then updates the in-memory section. On success the new
 * defect is appended, and the section's current defect is cleared if it is still the original one.
 * On failure a toast is shown.
 */
package com.alratia.robot.ui.activitys

import com.alratia.R
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.model.DefectItem
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveDefectSave(
    sec: Section,
    newDef: DefectItem,
    def: DefectItem,
    model: HmxMainViewModel,
    project: Project,
) {
    try {
        val isSuccess = withContext(Dispatchers.IO) {
            LogPlus.e("缺陷信息==>$newDef")
            ReportLibraryProjectStore.saveDefect(project, sec, newDef)
        }
        if (isSuccess) {
            sec.defectList.add(newDef)
            // === compares object identity, so an equal but separate defect leaves currDefect as
            // it is.
            if (sec.currDefect === def) {
                sec.currDefect = null
            }
        } else {
            toast(R.string.aaasave_failed)
        }
        // Assigning the same value again makes observers fire, but only when the edited section is
        // the one currently selected.
        if (model.projectInfo.value?.currSection === sec) {
            model.projectInfo.value = model.projectInfo.value // 通知刷新
        }
    } finally {
        // This runs even when saving throws or the coroutine is cancelled.
        model.addClicked.value = true
    }
}
