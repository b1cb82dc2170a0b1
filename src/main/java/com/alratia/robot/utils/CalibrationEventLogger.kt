/*
 * Appends one tab-separated line per calibration event to a daily file under the app's files
 * directory. The line and the file's date suffix are built on the calling thread from one Date, so
 * an event logged just before midnight goes into that day's file even if it is written later. The
 * write itself runs on a single daemon thread, which keeps appends in submission order.
 */
package com.alratia.robot.utils

import android.util.Log
import com.alratia.robot.base.BaseApplication
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.text.Charsets

/**
 * 标定诊断日志：按 sessionId 记录标定事件，写入 Log 目录下的 Calibration_yyyyMMdd.log。
 */
object CalibrationEventLogger {

    private const val TAG = "CalibrationEventLog"
    private const val LOG_DIR_NAME = "Log"
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "calibration-event-log").apply { isDaemon = true }
    }
    private val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private val fileDateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)

    fun write(
        sessionId: Long,
        type: String,
        event: String,
        protocol: Int,
        values: String = "",
        errorCode: String = "",
        durationMs: Long = 0
    ) {
        val now = Date()
        // SimpleDateFormat is not thread-safe, so each shared formatter is locked while it is in
        // use.
        val timestamp = synchronized(timestampFormat) { timestampFormat.format(now) }
        val fileSuffix = synchronized(fileDateFormat) { fileDateFormat.format(now) }
        // Line breaks in values become spaces so that each event stays on one line. Blank values
        // and error fields, and a duration that is not positive, are left out of the line.
        val safeValues = values.replace('\n', ' ').replace('\r', ' ')
        val line = buildString {
            append(timestamp)
            append("\tsession=").append(sessionId)
            append("\ttype=").append(type)
            append("\tevent=").append(event)
            append("\tprotocol=").append(protocol)
            if (safeValues.isNotBlank()) {
                append("\tvalues=").append(safeValues)
            }
            if (errorCode.isNotBlank()) {
                append("\terror=").append(errorCode)
            }
            if (durationMs > 0) {
                append("\tdurationMs=").append(durationMs)
            }
        }

        executor.execute {
            try {
                val dir = File(BaseApplication.context().filesDir, LOG_DIR_NAME)
                // If mkdirs or the append fails, the failure is only reported to Logcat and the
                // event is dropped; nothing is retried.
                if (!dir.exists() && !dir.mkdirs()) {
                    Log.e(TAG, "无法创建标定日志目录: ${dir.absolutePath}")
                    return@execute
                }
                File(dir, "Calibration_$fileSuffix.log").appendText("$line\n", Charsets.UTF_8)
            } catch (e: Exception) {
                Log.e(TAG, "写入标定日志失败", e)
            }
        }
    }
}
