package com.alratia.robot.utils

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.helper.dao.Project
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Routes inspection media into a per-project folder so each inspection's photos and video
 * live together.
 */
object InspectionStorage {

    private const val KEY = "inspection.mediaRoot."

    /** Root folder for [project], remembered per project and reused thereafter. */
    fun root(project: Project?): File {
        val base = File(FileUtil.getMediaSavePath())
        // Without a project id, media goes under a folder named by the current date. Nothing is
        // stored for it, so repeated calls may give different folders.
        val projectId = project?.resolveReportProjectId() ?: return File(base, "Project/" + TimeUtil.timeDate)
        val projectKey = projectId.toString()
        // A stored path wins even if the project is later renamed, keeping all its media in the
        // first folder.
        BaseApplication.getSharedPreferences().getString(KEY + projectKey, null)?.let {
            return File(it)
        }
        // Replace characters that are not allowed in file names
        val name = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]").replace(project.projectName.get() ?: "", "_")
            .trim()
            .trim('.')
            .take(64)
            .ifBlank { "Inspection" }
        // Locale.ROOT keeps the date digits ASCII whatever the device locale.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
            .format(Date(project.createTime ?: System.currentTimeMillis()))
        // The project key suffix keeps folders apart when two projects share a name and date.
        val dir = File(base, "Project/" + "$name" + "_" + date + "_${projectKey}")
        bind(projectKey, dir)
        return dir
    }

    /** [root]/images or [root]/video, created on first use. */
    fun mediaDirectory(project: Project?, isVideo: Boolean): File {
        val dir = File(root(project), if (isVideo) "video" else "images")
        return if (isVideo) {
            FileUtil.checkMkdirVideoDir(dir.path)
        } else {
            FileUtil.checkMkdirPicDir(dir.path)
        }
    }

    /** Pins [projectId] to an already-created [root]. */
    fun bind(projectId: String, root: File) {
        // apply() writes to disk asynchronously, but the new value is readable straight away.
        BaseApplication.getSharedPreferences().edit().putString(KEY + projectId, root.absolutePath).apply()
    }
}
