package com.alratia.robot.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.storage.StorageManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.ProjectRepository
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.ui.fragments.measure.readSlopePoints
import com.alratia.robot.ui.fragments.setting.getVolumePath
import com.alratia.robot.utils.pdfUtil.ReportUtil
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

/** Shows [msg] on the main thread; [time] 1 is a short toast, anything longer a long one. */
fun toast(msg: String?, time: Int = 1) {
    val duration = if (time > 1) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    if (Looper.myLooper() == Looper.getMainLooper()) {
        BaseApplication.toast(msg, duration)
    } else {
        Handler(Looper.getMainLooper()).post { BaseApplication.toast(msg, duration) }
    }
}

fun toast(resId: Int, time: Int = 1) = toast(BaseApplication.context().getString(resId), time)

@JvmName("toastText")
fun String.toast(time: Int = 1) = toast(this, time)

@JvmName("toastRes")
fun Int.toast(time: Int = 1) = toast(this, time)

/** Sizes the dialog's window to the given share of the screen; -1 leaves that side wrapping its content. */
fun DialogFragment.adjustSize(
    widthRatio: Float,
    heightRatio: Float,
    x: Int = 0,
    y: Int = 0,
    gravity: Int = 0,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = true,
) {
    isCancelable = cancelable
    val dialog = dialog ?: return
    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
    val window = dialog.window ?: return
    val metrics = resources.displayMetrics
    val width = if (widthRatio < 0) WindowManager.LayoutParams.WRAP_CONTENT else (metrics.widthPixels * widthRatio).toInt()
    val height = if (heightRatio < 0) WindowManager.LayoutParams.WRAP_CONTENT else (metrics.heightPixels * heightRatio).toInt()
    window.setLayout(width, height)
    val params = window.attributes
    params.gravity = if (gravity == 0) Gravity.CENTER else gravity
    params.x = x
    params.y = y
    window.attributes = params
}

private var lastSingleClickTime = 0L

/** Runs [action] on a click unless another click went through less than [interval] ms before. */
fun View.singleClick(interval: Long = 500L, action: (View) -> Unit) {
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastSingleClickTime >= interval) {
            lastSingleClickTime = now
            action(it)
        }
    }
}

fun isRk3588Device(): Boolean = Build.MODEL.contains("rk3588", true)

/** Folder of the app's databases (the report library workspace and the project database). */
fun Context.databasePath(): String =
    File(getExternalFilesDir(null) ?: filesDir, "Database").absolutePath

@JvmName("databasePathOf")
fun databasePath(context: Context): String = context.databasePath()

/** Drops the characters that file names may not hold. */
fun String.removeUnwant(): String = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]").replace(this, "").trim()

/** The string [resId] in [language] (a language code such as "en"), or in the app's language. */
fun toResStr(resId: Int, language: String? = null): String {
    val context = BaseApplication.context()
    if (language.isNullOrEmpty()) return context.getString(resId)
    val config = Configuration(context.resources.configuration)
    config.setLocale(Locale.forLanguageTag(language))
    return context.createConfigurationContext(config).getString(resId)
}

/** The report library project id of this project; with [createIfMissing] an unsaved project is saved first. */
fun Project.resolveReportProjectId(createIfMissing: Boolean = false): Long? {
    (pfid ?: pid).takeIf { it > 0L }?.let { return it }
    return if (createIfMissing) ReportLibraryProjectStore.saveProject(this) else null
}

@JvmName("resolveReportProjectIdOf")
fun resolveReportProjectId(project: Project, createIfMissing: Boolean = false): Long? =
    project.resolveReportProjectId(createIfMissing)

/** Paths of the mounted storage volumes. */
fun Activity.getAllVolumes(): List<String> {
    val storageManager = getSystemService(Context.STORAGE_SERVICE) as StorageManager
    return storageManager.storageVolumes
        .filter { it.state == android.os.Environment.MEDIA_MOUNTED }
        .map { it.getVolumePath() }
        .filter { it.isNotEmpty() }
}

/** Hands the dialog's key events (but Back) on to [activity], so the hardware keys keep working. */
fun Dialog.forwardEventsToActivity(activity: Activity) {
    setOnKeyListener { _, keyCode, event ->
        keyCode != KeyEvent.KEYCODE_BACK && activity.dispatchKeyEvent(event)
    }
}

private const val FULL_SCREEN_FLAGS = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)

fun Dialog.hideAppBar() {
    window?.decorView?.systemUiVisibility = FULL_SCREEN_FLAGS
}

fun DialogFragment.hideBottomUIMenu() {
    dialog?.hideAppBar()
}

/** Adds [file] to the media store. */
fun mediaScan(file: File) {
    MediaScannerConnection.scanFile(BaseApplication.context(), arrayOf(file.absolutePath), null, null)
}

/** Milliseconds as HH:mm:ss. */
fun Long.formatVideoTime(): String {
    val seconds = this / 1000
    return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
}

/** Keeps only what a field of [dataType] takes: digits for INT, a signed decimal for NUMBER and FLOAT. */
fun filterInput(text: String, dataType: String?): String = when (dataType?.uppercase()) {
    "INT" -> text.filter { it.isDigit() }
    "NUMBER", "FLOAT" -> {
        var dot = false
        text.filterIndexed { index, c ->
            c.isDigit() || (c == '-' && index == 0) || (c == '.' && !dot).also { if (c == '.') dot = true }
        }
    }
    else -> text
}

/** Two digits, as clock positions are written. */
fun Int.complete(): String = String.format(Locale.ROOT, "%02d", this)

fun Float?.toDoubleNotNaN(): Double = if (this == null || isNaN()) 0.0 else toDouble()

/**
 * Path for the next picture ([isVideo] false, .jpg) or video (.mp4/.avi as recorded) of this project in its media
 * folder, named as the file naming settings say (project name, location, manhole reference,
 * joined by "-"); null when the settings give no name part, so the caller's own naming applies.
 */
fun Project.fileName(isVideo: Boolean): String? {
    val key = if (isVideo) "VIDEO" else "PICTURE"
    val parts = listOfNotNull(
        projectName.get()?.takeIf { HmiSharePreferenceUtils.isProjectName(key) },
        address.takeIf { HmiSharePreferenceUtils.isLocation(key) },
        currSection?.startManhole?.takeIf { HmiSharePreferenceUtils.isManholeReference(key) },
    ).map { it.removeUnwant() }.filter { it.isNotBlank() }
    if (parts.isEmpty()) return null
    val dir = InspectionStorage.mediaDirectory(this, isVideo)
    val suffix = if (!isVideo) ".jpg" else if (SharePreferenceUtils.getRecordFileFormat() == 1) ".avi" else ".mp4"
    val name = parts.joinToString("-")
    val file = File(dir, name + suffix).takeIf { !it.exists() } ?: File(dir, name + "_" + TimeUtil.getTimeNum() + suffix)
    return file.absolutePath
}

private val sectionReportOperations = SectionReportOperationCoordinator()

/** Saves this section's title forms to the report library; false when it failed or the section is being deleted. */
fun Section.secFromSave(language: String): Boolean = sectionReportOperations.save(videoId) {
    LibraryFactory.saveInspection(usedStandard, videoId.toString(), inspectionType, sectionFroms, language) != null
} ?: false

/** Runs [block] (deleting the sections [videoIds]) so that no save of those sections runs meanwhile or after. */
fun <T> withSectionReportDeletion(videoIds: Set<Long>, block: () -> T): T = sectionReportOperations.delete(videoIds, block)

/** Labels of the required, shown form items that have no value. */
fun notInputLabels(forms: List<Form>): List<String> = forms.flatMap { it.itemList }
    .filter { it.required == true && !it.hide && it.value?.toString().isNullOrBlank() }
    .mapNotNull { it.label?.takeIf { label -> label.isNotBlank() } }

/**
 * Draws the slope chart of each section of [project] that has slope points into Report/slope/ of
 * the save path; the map goes from the section's video file name to the picture, as the report
 * library's cutSlopeImageMap takes it.
 */
suspend fun toSlopeMap(
    dbHelper: ProjectRepository,
    project: Project,
    context: Context,
    life: LifecycleOwner,
    options: PdfExportOptions = PdfExportOptions.load(),
): Map<String, String> {
    val result = LinkedHashMap<String, String>()
    for (section in ReportLibraryProjectStore.getSections(project)) {
        val videoPath = section.videoPath.firstOrNull() ?: continue
        val points = withContext(Dispatchers.IO) { dbHelper.readSlopePoints(videoPath) }
        if (points.isNullOrEmpty()) continue
        val bitmap = withContext(Dispatchers.Main) {
            val binding = SlopeBindingBuilder(
                project, context, life, options.slopeCurve, options.toleranceLines, options.gridLines,
                HmiSharePreferenceUtils.getSlopeShowPercent(), HmiSharePreferenceUtils.getSlopeShowHeight(), section,
                HmiSharePreferenceUtils.getSlopeToleranceOffset().toFloatOrNull(),
            ).build()
            binding.pipelineView.setData(points)
            binding.root.measure(
                View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageWidth * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ReportUtil.a4PageHeight * 2, View.MeasureSpec.EXACTLY),
            )
            binding.root.layout(0, 0, binding.root.measuredWidth, binding.root.measuredHeight)
            val view = binding.pipelineView
            if (view.width <= 0 || view.height <= 0) return@withContext null
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        } ?: continue
        val file = File(FileUtil.getFileSavePath() + "Report/slope/", File(videoPath).name + ".png")
        withContext(Dispatchers.IO) {
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            bitmap.recycle()
        }
        result[File(videoPath).name] = file.absolutePath
    }
    return result
}

/** Copies the project's videos that exist on disk to the export folder (FileUtil.getFileSavePath()/Video_Export). */
fun videoExport(dialog: Dialog, paths: List<String>) = exportFiles(paths, "Video_Export")

/** Copies the project's defect pictures that exist on disk to the export folder (…/Picture_Export). */
fun pictureExport(dialog: Dialog, paths: List<String>) = exportFiles(paths, "Picture_Export")

private fun exportFiles(paths: List<String>, folder: String) {
    val dir = File(FileUtil.getFileSavePath() + folder)
    paths.map { File(it) }.filter { it.isFile }.forEach { FileUtil.copy(it, File(dir, it.name)) }
}
