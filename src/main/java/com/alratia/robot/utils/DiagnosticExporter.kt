/*
 * Builds a zip of diagnostic material in the app cache: a logcat dump, device info, recent log
 * files from several directories, and a manifest recording what was saved, shortened or skipped.
 * prepare runs on the IO dispatcher: it prunes old exports, captures logcat into a temporary part
 * file through captureLogcat, then streams candidate files into the zip under one shared byte
 * budget. On failure the partial zip is deleted, and the logcat part file is removed whether or
 * not the export succeeds. cleanup deletes a file only when it sits in the export cache directory
 * and matches the generated name.
 */
package com.alratia.robot.utils

import android.content.Context
import android.os.SystemClock
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

object DiagnosticExporter {
    private const val CACHE_DIR = "diagnostic_exports"
    /**
     * 200 MiB, or 209,715,200 bytes, caps the logcat capture file and the total bytes of file
     * entries copied into the zip. The device info and manifest entries are not counted against
     * it.
     */
    private const val LIMIT = 200L * 1024L * 1024L

    suspend fun prepare(context: Context): File {
        var pending: File? = null
        var logcat: File? = null
        try {
            return withContext(Dispatchers.IO) {
                val directory = File(context.cacheDir, CACHE_DIR)
                check(directory.exists() || directory.mkdirs())
                // Deletes zips and leftover logcat part files older than 24 hours (86,400,000 ms),
                // so abandoned exports do not pile up while recent ones stay.
                directory.listFiles()?.filter {
                    (it.name.endsWith(".zip") ||
                        (it.name.startsWith("NSP3CT_diagnostics_") && it.name.endsWith("_logcat.part"))) &&
                        it.lastModified() < System.currentTimeMillis() - 24L * 60L * 60L * 1000L
                }?.forEach { file -> if (file.isFile) file.delete() }

                // The timestamp plus a random UUID keeps names unique even within the same
                // millisecond, and cleanup relies on this prefix and the .zip extension.
                val file = File(
                    directory,
                    "NSP3CT_diagnostics_${System.currentTimeMillis()}_${UUID.randomUUID()}.zip",
                )
                // Set before anything is written, so the catch block can delete a partly written
                // zip.
                pending = file
                val logcatFile = File(directory, "${file.nameWithoutExtension}_logcat.part")
                logcat = logcatFile
                // Ordinary capture failures come back as a status string instead of an exception,
                // so the export continues and the manifest records the outcome.
                val logcatStatus = captureLogcat(logcatFile)
                DiagnosticLogs.syncPublicCopies(context)
                val publicDirectory = DiagnosticLogs.publicDirectory()
                // Order matters because distinctBy keeps the first entry for each archive name.
                // Private diagnostics files win over public copies with the same name, and public
                // device logs win over private ones.
                val sources = listOf(
                    "diagnostics" to DiagnosticLogs.directory(context),
                    "device" to DiagnosticLogs.publicDeviceDirectory(),
                    "device" to DiagnosticLogs.deviceDirectory(context),
                    "diagnostics" to publicDirectory,
                )
                // 180 days is 15,552,000,000 ms, and older files are left out.
                val cutoff = System.currentTimeMillis() - 180L * 24L * 60L * 60L * 1000L
                val candidates = sources.flatMap { (source, sourceDirectory) ->
                    sourceDirectory.listFiles().orEmpty().filter {
                        // Skips in-progress .part files and anything whose canonical path leaves
                        // the source directory, such as links that point elsewhere.
                        !it.name.endsWith(".part") &&
                            it.isFile &&
                            it.canonicalFile.parentFile == sourceDirectory.canonicalFile &&
                            it.lastModified() >= cutoff && when {
                                // Device sources keep only device logs, and the public directory
                                // keeps diagnostic or device files. The private diagnostics
                                // directory keeps every remaining file.
                                source == "device" -> DiagnosticLogs.isDeviceLog(it)
                                sourceDirectory == publicDirectory -> {
                                    DiagnosticLogs.isDiagnosticFile(it) ||
                                        DiagnosticLogs.isDeviceLog(it)
                                }
                                else -> true
                            }
                    }.map {
                        // Device logs found in the public directory are filed under "device".
                        val label = if (sourceDirectory == publicDirectory && DiagnosticLogs.isDeviceLog(it)) {
                            "device"
                        } else {
                            source
                        }
                        // The length is captured at listing time, and the copy never reads past
                        // it, so a file that grows later is cut at this size.
                        Triple("$label/${it.name}", it, it.length())
                    }
                }.distinctBy { it.first }
                    .sortedByDescending { it.second.lastModified() }

                val manifest = StringBuilder()
                    .appendLine("export_time_ms=${System.currentTimeMillis()}")
                    .appendLine("cutoff_time_ms=$cutoff")
                    .appendLine("limit_bytes=$LIMIT")
                    .appendLine("logcat_status=$logcatStatus")
                // Counts down by bytes actually saved. For example, if logcat takes 150 MiB, 50
                // MiB are left: a later 80 MiB file is skipped, but a 10 MiB file after it still
                // fits.
                var remaining = LIMIT
                val buffer = ByteArray(32 * 1024)
                ZipOutputStream(file.outputStream().buffered(DEFAULT_BUFFER_SIZE)).use { zip ->
                    zip.writeTextEntry("device_info.txt", DiagnosticLogs.snapshot())
                    (listOf(Triple("logcat.txt", logcatFile, logcatFile.length())) + candidates)
                        .forEach { (name, source, length) ->
                            currentCoroutineContext().ensureActive()
                            if (length > remaining) {
                                manifest.appendLine("skipped_capacity\t$name\t$length")
                                return@forEach
                            }
                            // A file removed after listing is recorded as unavailable. Other I/O
                            // errors propagate and fail the whole export.
                            val input = try {
                                source.inputStream()
                            } catch (_: FileNotFoundException) {
                                manifest.appendLine("skipped_unavailable\t$name")
                                return@forEach
                            }
                            input.use { stream ->
                                zip.putNextEntry(ZipEntry(name))
                                var left = length
                                while (left > 0) {
                                    currentCoroutineContext().ensureActive()
                                    // Never asks for more than the bytes still expected, so the
                                    // entry cannot exceed the recorded length.
                                    val read = stream.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                                    // End of stream before the recorded length means the file
                                    // shrank, so the loop stops and the entry is marked shortened.
                                    if (read < 0) break
                                    zip.write(buffer, 0, read)
                                    left -= read
                                }
                                zip.closeEntry()
                                val saved = length - left
                                // Subtracts saved rather than length, so a shortened file uses
                                // only the budget it actually consumed.
                                remaining -= saved
                                val status = if (left == 0L) "saved" else "shortened"
                                manifest.appendLine("$status\t$name\tbytes=$saved\tmodified_ms=${source.lastModified()}")
                            }
                        }
                    // Written last, inside use, so the manifest covers every decision made before
                    // the stream closes.
                    zip.writeTextEntry("manifest.txt", manifest.toString())
                }
                // A cancellation arriving during the close still reaches the catch block, which
                // deletes the zip instead of returning it.
                currentCoroutineContext().ensureActive()
                file
            }
        } catch (error: Throwable) {
            // NonCancellable lets the deletion run while the coroutine is being cancelled.
            withContext(Dispatchers.IO + NonCancellable) { pending?.delete() }
            throw error
        } finally {
            // Runs on success too, since the capture has already been copied into the zip as
            // logcat.txt.
            withContext(Dispatchers.IO + NonCancellable) { logcat?.delete() }
        }
    }

    /**
     * Writes a header, then starts logcat with stderr merged and output appended to the same file.
     * It polls every 100 ms until exit, the size limit, the 30-second deadline or cancellation.
     */
    internal suspend fun captureLogcat(file: File): String {
        val command = listOf("logcat", "-b", "all", "-d", "-v", "threadtime", "*:V")
        val header = StringBuilder()
            .appendLine("capture_time_ms=${System.currentTimeMillis()}")
            .appendLine("command=${command.joinToString(" ")}")
            .appendLine("scope=all_buffers_visible_to_app_uid_${android.os.Process.myUid()}")
            .toString()
        file.writeText(header)
        var process: Process? = null
        try {
            process = ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(file))
                .start()
            val deadline = SystemClock.uptimeMillis() + 30_000L
            while (true) {
                if (process.waitFor(100, TimeUnit.MILLISECONDS)) {
                    currentCoroutineContext().ensureActive()
                    // After a normal exit, an oversized file is reported as truncated, and the
                    // finally block trims it.
                    return if (file.length() > LIMIT) {
                        "truncated_capacity"
                    } else {
                        "exit_code=${process.exitValue()}"
                    }
                }
                currentCoroutineContext().ensureActive()
                // Stops early once the file reaches the limit, and the finally block kills the
                // still-running process.
                if (file.length() >= LIMIT) {
                    return "truncated_capacity"
                }
                if (SystemClock.uptimeMillis() >= deadline) {
                    return "timeout_partial"
                }
                delay(100)
            }
        } catch (error: CancellationException) {
            // Rethrown so the generic handler below does not turn cancellation into a failure
            // status.
            throw error
        } catch (error: Exception) {
            return "failed:${error.javaClass.simpleName}"
        } finally {
            // Always stop the process and keep the capture within the size limit.
            process?.let {
                it.destroyForcibly()
                // Waiting up to one second lets the process stop writing before the file size is
                // checked and trimmed.
                it.waitFor(1, TimeUnit.SECONDS)
            }
            if (file.length() > LIMIT) {
                // Cuts the file to exactly LIMIT bytes, so the logcat entry in prepare always fits
                // the budget. At that exact size, every later non-empty file is skipped.
                RandomAccessFile(file, "rw").use { it.setLength(LIMIT) }
            }
        }
    }

    private fun ZipOutputStream.writeTextEntry(name: String, text: String) {
        putNextEntry(ZipEntry(name))
        write(text.toByteArray())
        closeEntry()
    }

    fun cleanup(context: Context, file: File) {
        // Comparing canonical parents means a path that only looks inside the export directory is
        // not deleted.
        val directory = File(context.cacheDir, CACHE_DIR).canonicalFile
        val generated = file.canonicalFile.parentFile == directory &&
            file.name.startsWith("NSP3CT_diagnostics_") &&
            file.extension == "zip"
        if (generated) file.delete()
    }
}
