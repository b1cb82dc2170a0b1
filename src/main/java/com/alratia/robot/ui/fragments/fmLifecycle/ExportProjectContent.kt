/*
 * Collects the file paths for the parts of a project chosen for export, then hands them to
 * finishProjectExport on the main thread. Paths come from the project's sections (videos, defect
 * photos), from library defect attachments, and from the report and XML generators on the UI.
 * Before the handoff, empty, missing and repeated paths are dropped.
 */
package com.alratia.robot.ui.fragments.fmLifecycle

import android.app.Dialog
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Project
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportProjectContent(
    dialog: Dialog,
    exportVideo: Boolean,
    exportPhoto: Boolean,
    project: Project,
    exportReport: Boolean,
    ui: LifecycleProjectUi,
    exportXml: Boolean
) {
    val filePathList = mutableListOf<String>()

    if (exportVideo || exportPhoto) {
        // Sections are read once and shared by the video and photo branches.
        val sectionList = ReportLibraryProjectStore.getSections(project)
        if (exportVideo) {
            filePathList.addAll(sectionList.flatMap { it.videoPath })
        }
        if (exportPhoto) {
            for (section in sectionList) {
                filePathList.addAll(section.defectList.mapNotNull { it.photoPath })
                // Library defect attachments are looked up only for a named standard, so "Simple
                // Project" and blank standards add only the sections' own defect photos.
                if (section.usedStandard != "Simple Project" && section.usedStandard.isNotEmpty()) {
                    val photoList = LibraryFactory.getDefectInfoList(
                        section.usedStandard,
                        section.videoId.toString(),
                        project.language
                    )
                    // The list, each entry, each attachment list and each URL may be null, and any
                    // null is skipped.
                    photoList?.forEach { photo ->
                        val paths = photo?.defectImageAttachList?.mapNotNull { it?.fileUrl }
                        filePathList.addAll(paths ?: emptyList())
                    }
                }
            }
        }
    }
    if (exportReport) {
        val path = ui.generateReportPath(project)
        if (path != null) {
            filePathList.addAll(path.filterNotNull())
        }
    }
    // XML is never exported for simple-standard projects, even when requested.
    if (exportXml && !project.simpleStandard()) {
        val filePath = ui.generateXmlPath(project)
        if (filePath != null) {
            filePathList.add(filePath)
        }
    }
    // A file found by both the section and the library lookup is kept once, and paths whose file
    // no longer exists are dropped.
    val existingFiles = filePathList
        .filter { it.isNotEmpty() && File(it).exists() }
        .distinct()
        .toMutableList()
    withContext(Dispatchers.Main) {
        finishProjectExport(dialog, existingFiles, ui, project)
    }
}
