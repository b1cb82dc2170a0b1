/*
 * Builds a PDF report for one project through the report library and passes the resulting file
 * path back to the fragment layer. execute first requires a section with a video, then resolves or
 * creates the report-library project id. It fills a GenerateReportQuery from the export options,
 * slope images, video ids, branding and language. It then runs the standard-specific generator
 * while a listener writes progress into the loading dialog. The returned path is published on the
 * main thread as fragment result "PDF" under key "pdf", so execute must run inside a coroutine.
 */
package com.alratia.robot.ui.fragments.fmLifecycle

import android.app.Dialog
import android.graphics.BitmapFactory
import androidx.core.os.bundleOf
import com.alratia.R
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.utils.DialogUtils
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.PdfExportOptions
import com.alratia.robot.utils.TimeUtil
import com.alratia.robot.utils.resolveReportProjectId
import com.alratia.robot.utils.toSlopeMap
import com.alratia.robot.utils.toast
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
import com.garnelio.robot.reportlibrary.report.ReportProgressListener
import com.licheedev.myutils.LogPlus
import java.io.File
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * 创建-PDF动作
 *
 */
internal class CreatePdfAction(
    private val project: Project,
    private val ui: LifecycleProjectUi,
    private val options: PdfExportOptions
) {

    suspend fun execute(dialog: Dialog) {
        // A report is built only when some section has a non-empty video path; otherwise a toast
        // is shown on the main thread and nothing is generated.
        val hasVideos = ReportLibraryProjectStore.getSections(project).any { it.videoPath.isNotEmpty() }
        if (!hasVideos) {
            withContext(Dispatchers.Main) { toast(R.string.aaaNoVideoForReport, 3) }
            return
        }
        LogPlus.e("生成报告===>$project")

        // With createIfMissing set, a mapping may be created here; a null result still aborts with
        // an IllegalStateException.
        val projectId = resolveReportProjectId(project, createIfMissing = true)
            ?: error("当前项目没有可用的报告库项目映射")
        val reportProjectName = ui.safeReportFileProjectName(project)
        // The project name appears twice before the timestamp, so a name of "P1" gives
        // "P1_P1_<time>.pdf" inside the Report/ folder, which mkdirs creates if absent.
        val outputFile = File(FileUtil.getFileSavePath() + "Report/", "${reportProjectName}_${reportProjectName}_${TimeUtil.getTimeNum()}.pdf")
        outputFile.parentFile?.mkdirs()

        // Every assignment below runs after applyTo, so it wins for any field both set.
        val query = GenerateReportQuery().also { options.applyTo(it) }
        val slopeImageMap = toSlopeMap(HmiUipAppConstants.dbHelper, project, ui.context, ui.life,options)
        query.targetFile = outputFile.absolutePath
        query.projectId = projectId.toString()
        // The set drops duplicate video ids and keeps section order; ids of zero or less are
        // skipped.
        val includedVideoIds = LinkedHashSet<String>()
        for (s in ReportLibraryProjectStore.getSections(project)) {
            val vid = s.videoId.takeIf { it > 0 }
            if (vid != null) includedVideoIds += vid.toString()
        }
        ui.setIncludedVideoIdsCompat(query, includedVideoIds)
        // The "Simple Project" standard sends no template id, and every other standard sends 1.
        query.tid = if (project.standard == "Simple Project") null else 1
        query.lang = project.language
        query.reportSlogan = HmiSharePreferenceUtils.tagline
        // The logo is decoded only when the stored path names an existing file; otherwise the
        // query gets null.
        val logoPath = HmiSharePreferenceUtils.logePath.takeIf { File(it).isFile }
        query.reportLogoBitmap = logoPath?.let { android.graphics.BitmapFactory.decodeFile(it) }
        query.cutSlopeImageMap = slopeImageMap
        // This is the last cancellation check before the blocking library call.
        coroutineContext.ensureActive()

        val unifiedOutputPath = LibraryFactory.generateReportForProject(
            project.standard,
            query,
            object : ReportProgressListener {
                override fun onProgress(percent: Int, stage: String) {
                    // Only the percentage is shown; the stage text is ignored.
                    DialogUtils.updateLoadingMessage(dialog, "$percent%...")
                }
            })
        LogPlus.e("创建报告返回路径===>$unifiedOutputPath,,\npdf原路径==${outputFile.absolutePath},projectId=$projectId,${project.standard}")

        withContext(Dispatchers.Main) {
            val pdfPath = unifiedOutputPath

            // The library's path is used, not outputFile, and an empty result throws back to the
            // caller.
            if (pdfPath.isNullOrEmpty())
                error("Report library returned no output")
            LogPlus.e("pDF路径==>$pdfPath,,,,${File(pdfPath).exists()}")
            ui.fragmentManager.setFragmentResult("PDF", bundleOf("pdf" to pdfPath))
        }
    }
}
