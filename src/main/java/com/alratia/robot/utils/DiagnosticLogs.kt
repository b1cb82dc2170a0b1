/*
 * Records diagnostic text reports in the app's private files directory and mirrors them into a
 * shared Documents folder. start launches one daemon thread that prunes old files, writes a
 * startup snapshot, records recent process exit reasons and copies reports to the public folder,
 * then loops watching the main thread for stalls. Each file is first written as a ".part" file,
 * synced, and renamed, so a name without that suffix means the file is complete. Callers update
 * the page, foreground flag and device state through volatile fields that later reports read, and
 * write does nothing until start has run.
 */
package com.alratia.robot.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.util.Log
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

object DiagnosticLogs {
    /**
     * 200 shl 20 is 200 MiB, the size cap per directory in prune and the copy budget in
     * syncPublicCopies; KEEP_MS is 180 days.
     */
    const val MAX_BYTES = 200L shl 20
    const val KEEP_MS = 180L * 24 * 60 * 60 * 1000
    private const val STALL_MS = 1000L
    private const val SUSPECTED_ANR_MS = 5000L
    private const val REPORT_INTERVAL_MS = 60_000L

    private lateinit var app: Context
    @Volatile private var started = false
    @Volatile private var page = "startup"
    @Volatile private var foreground = false
    private val processStarted = SystemClock.uptimeMillis()
    @Volatile private var deviceState = "device_state=unavailable"

    /**
     * Synchronized together with the started flag, so only the first call starts the monitor
     * thread and later calls ignore their context.
     */
    @JvmStatic @Synchronized fun start(context: Context) {
        if (started) return
        app = context.applicationContext; started = true
        Thread {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            // Pruning runs before the snapshot and the copy so stale files are not mirrored; if
            // one step throws, the later steps are skipped but monitoring still starts.
            try { prune(); write("startup", snapshot()); collectExitInfo(); syncPublicCopies(app) }
            catch (error: Exception) { Log.w("Diagnostics", "Startup collection failed", error) }
            monitorMainThread()
        }.apply { isDaemon = true; name = "diagnostic-monitor" }.start()
    }

    /**
     * Volatile writes let the monitor thread see changes without locking; a false foreground
     * pauses stall detection.
     */
    @JvmStatic fun setPage(name: String, isForeground: Boolean) {
        page = name; foreground = isForeground
    }

    fun directory(context: Context) = File(context.filesDir, "diagnostics")
    fun deviceDirectory(context: Context) = File(context.filesDir, "Log")
    // Shared Documents folder holding copies of the diagnostics; pruned to the same age and size
    // limits as the private directory.
    fun publicDirectory() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "NSP3CT/Diagnostics")
    fun publicDeviceDirectory() = File(publicDirectory(), "device")
    /**
     * Group 1 keeps the key and separator and only the value is replaced, so token: "abc" becomes
     * token: [redacted], and a Bearer prefix is consumed along with the value.
     */
    private val secret = Regex("(?i)((?:password|passwd|token|authorization|密码)[\"']?\\s*[:=]\\s*)(\"[^\"]*\"|'[^']*'|(?:Bearer\\s+)?[^\\s,;&]+)")
    private val urlCredentials = Regex("(?i)([a-z]+://)[^/\\s@]+@")
    /**
     * Matches only the names produced by write and collectExitInfo, so ".part" leftovers and
     * unrelated files never match.
     */
    private val diagnosticFileName = Regex("(?:[0-9]+_[a-z_]+_[0-9a-f-]{36}\\.txt|exit_[0-9]+_[0-9]+_[0-9]+\\.(?:txt|trace))")
    private val deviceLogFileName = Regex("Systemlog_[0-9]{4}-[0-9]{2}-[0-9]{2}_[0-9]{6}\\.cvs")
    @Volatile private var publicBackupStatus = "pending"

    fun isDiagnosticFile(file: File) = file.name.matches(diagnosticFileName)
    fun isDeviceLog(file: File) = file.name.matches(deviceLogFileName)

    /**
     * Copies newest first within a MAX_BYTES budget, and a file too big for what remains is
     * skipped while smaller, older ones may still fit. With files of 150, 60 and 40 MiB, it copies
     * 150, skips 60 and copies 40, leaving 10.
     */
    @Synchronized fun syncPublicCopies(context: Context) {
        try {
            val target = publicDirectory(); check(target.isDirectory || target.mkdirs())
            val oldest = System.currentTimeMillis() - KEEP_MS
            var remaining = MAX_BYTES
            val source = directory(context)
            // The canonical parent check drops entries whose real location is outside the source
            // directory.
            source.listFiles()?.filter { it.isFile && isDiagnosticFile(it) && it.lastModified() >= oldest && it.canonicalFile.parentFile == source.canonicalFile }
                ?.sortedByDescending { it.lastModified() }?.forEach { file ->
                val bytes = file.length(); if (bytes > remaining) return@forEach; remaining -= bytes
                val modified = file.lastModified(); val output = File(target, file.name)
                // Same length and timestamp count as already copied; the budget was already
                // charged above, so unchanged files still count toward the cap.
                if (output.isFile && output.length() == bytes && output.lastModified() == modified) return@forEach
                val partial = File(target, file.name + ".part")
                try {
                    file.inputStream().use { input -> partial.outputStream().use { input.copyTo(it); it.fd.sync() } }
                    // Setting the copy's timestamp to the source's lets the check above recognise
                    // it on the next pass.
                    check(partial.renameTo(output)); check(output.setLastModified(modified))
                } finally { partial.delete() }
            }
            // publicOnly limits pruning to recognised diagnostic and device log names, so other
            // files in the shared folder are left alone; the status shows up in each snapshot.
            prune(target, true); publicBackupStatus = "saved"
        } catch (error: Exception) { publicBackupStatus = "failed:${error.javaClass.simpleName}"; Log.w("Diagnostics", "Public backup failed", error) }
    }

    fun setDeviceState(state: String) { deviceState = "state_sample_time_ms=${System.currentTimeMillis()} $state" }

    fun redact(text: String) = text.replace(secret, "$1[redacted]")
        .replace(urlCredentials, "$1[redacted]@")

    @JvmStatic fun write(kind: String, text: String) {
        if (!started) return
        var temp: File? = null
        runCatching {
            val dir = directory(app).also { if (!it.exists() && !it.mkdirs()) return@runCatching }
            val file = File(dir, "${System.currentTimeMillis()}_${kind}_${UUID.randomUUID()}.txt")
            temp = File(dir, file.name + ".part")
            temp!!.outputStream().use {
                // The cap counts characters, not bytes, so the encoded output can exceed 256 KiB.
                val limited = text.take(256 * 1024) + if (text.length > 256 * 1024) "\n[truncated]\n" else ""
                // The header is included in redaction, so a page name is scrubbed too.
                it.write(redact("time_ms=${System.currentTimeMillis()}\npage=$page\n$limited").toByteArray())
                it.fd.sync() // make the incident durable before it can be mistaken for a complete report
            }
            check(temp!!.renameTo(file))
            // Clearing temp after the rename stops onFailure from deleting anything; failures are
            // otherwise swallowed.
            temp = null
        }.onFailure { temp?.delete() }
    }

    @JvmStatic fun snapshot(): String {
        val builder = StringBuilder()
        builder.append("app=com.nsp3ct.CctvRobot version=V1.8.1 code=167\n")
        builder.append("android=${Build.VERSION.RELEASE} sdk=${Build.VERSION.SDK_INT} model=${Build.MODEL} manufacturer=${Build.MANUFACTURER}\n")
        builder.append("abis=${Build.SUPPORTED_ABIS.joinToString()} page=$page foreground=$foreground\n")
        builder.append("process_uptime_ms=${SystemClock.uptimeMillis() - processStarted} pid=${Process.myPid()}\n")
        builder.append("$deviceState\n")
        builder.append("diagnostics_public=${publicDirectory().absolutePath} backup_status=$publicBackupStatus\n")
        val runtime = Runtime.getRuntime()
        builder.append("heap_used=${runtime.totalMemory() - runtime.freeMemory()} heap_max=${runtime.maxMemory()}\n")
        // app is only initialised after start, so the free-space line is left out before it.
        if (started) builder.append("internal_free=${app.filesDir.usableSpace}\n")
        return builder.toString()
    }

    private fun stacks(all: Boolean): String {
        val builder = StringBuilder(); val main = Looper.getMainLooper().thread
        // Sorting on key != main puts the main thread first, since false sorts before true; output
        // is capped at 64 threads with 64 frames each.
        val threads = if (all) Thread.getAllStackTraces().entries.sortedBy { it.key != main }.take(64).map { it.key to it.value }
        else listOf(main to main.stackTrace)
        threads.forEach { (thread, trace) ->
            builder.append("thread=${thread.name} state=${thread.state}\n")
            trace.take(64).forEach { builder.append("  at $it\n") }
        }
        return builder.toString()
    }

    private fun monitorMainThread() {
        val handler = Handler(Looper.getMainLooper())
        // Starting at minus the interval lets the first stall and ANR be reported right away,
        // since postedAt is never negative.
        var lastStall = -REPORT_INTERVAL_MS; var lastAnr = -REPORT_INTERVAL_MS; var lastMaintenance = 0L
        while (!Thread.currentThread().isInterrupted) try {
            val now = SystemClock.uptimeMillis()
            if (now - lastMaintenance >= REPORT_INTERVAL_MS) { syncPublicCopies(app); prune(); lastMaintenance = SystemClock.uptimeMillis() }
            // Only foreground latency counts as a stall. Monitoring pauses while a debugger is
            // attached, since suspended threads would otherwise look like an application hang.
            if (!foreground || Debug.isDebuggerConnected()) { Thread.sleep(1000); continue }
            // The main thread stamps the token when the posted runnable runs, so a zero token
            // means it still has not run.
            val token = AtomicLong(0); val latch = CountDownLatch(1); val postedAt = SystemClock.uptimeMillis()
            val runnable = Runnable { token.set(SystemClock.uptimeMillis()); latch.countDown() }
            handler.post(runnable); var stallReported = false; var anrReported = false
            while (true) try {
                // Waiting in 250 ms slices lets the loop notice going to the background or an
                // attached debugger without waiting for the runnable.
                if (latch.await(250, TimeUnit.MILLISECONDS) || !foreground || Debug.isDebuggerConnected()) {
                    // A recovery entry is written only after a report in this episode, and only if
                    // the runnable actually ran, giving the total block time.
                    if ((stallReported || anrReported) && token.get() > 0) write("recovered", "blocked_ms=${token.get() - postedAt}\nepisode_uptime_ms=$postedAt")
                    break
                }
                val blocked = SystemClock.uptimeMillis() - postedAt
                // A stall is reported once per episode and at most once per 60 s, measured between
                // the post times of reported episodes.
                if (!stallReported && blocked >= STALL_MS && postedAt - lastStall >= REPORT_INTERVAL_MS) {
                    write("stall", "duration_ms=$blocked\nepisode_uptime_ms=$postedAt\n${snapshot()}${stacks(false)}")
                    lastStall = postedAt; stallReported = true
                }
                // Escalates at 5 s; a second check of the token avoids reporting if the runnable
                // ran just after the wait timed out.
                if (!anrReported && token.get() == 0L && blocked >= SUSPECTED_ANR_MS && postedAt - lastAnr >= REPORT_INTERVAL_MS) {
                    // All-thread stacks can be large and are reserved for a genuinely suspected ANR.
                    write("suspected_anr", "duration_ms=$blocked\nepisode_uptime_ms=$postedAt\n${snapshot()}${stacks(true)}")
                    lastAnr = postedAt; anrReported = true
                }
            } catch (error: Throwable) { handler.removeCallbacks(runnable); throw error }
            handler.removeCallbacks(runnable)
            Thread.sleep(1000)
        } catch (error: InterruptedException) { Thread.currentThread().interrupt() }
          catch (error: Exception) { Log.w("Diagnostics", "Monitor failed", error); return }
    }

    private fun prune(dir: File = directory(app), publicOnly: Boolean = false) {
        val files = dir.listFiles()?.filter { it.isFile && (!publicOnly || isDiagnosticFile(it) || isDeviceLog(it)) }?.sortedBy { it.lastModified() } ?: return
        var total = files.sumOf { it.length() }; val oldest = System.currentTimeMillis() - KEEP_MS
        // Deletes oldest first while a file is expired or the total exceeds the cap. With 210 MiB
        // in total and a 15 MiB oldest file, that one goes and 195 MiB stays, unless later files
        // are past KEEP_MS.
        files.forEach { if (it.lastModified() < oldest || total > MAX_BYTES) { val bytes = it.length(); if (it.delete()) total -= bytes } }
    }

    private fun collectExitInfo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val dir = directory(app).also { it.mkdirs() }
        // Asks for up to 16 recent exit records for this package.
        manager.getHistoricalProcessExitReasons(app.packageName, 0, 16).forEach { info ->
            if (info.timestamp < System.currentTimeMillis() - KEEP_MS) return@forEach
            val name = "exit_${info.timestamp}_${info.pid}_${info.reason}"
            // The summary file is written last, so its existence marks a record as fully handled
            // and skips it on later runs.
            val file = File(dir, "$name.txt"); if (file.exists()) return@forEach
            val trace = try {
                info.traceInputStream?.use { input ->
                    val traceFile = File(dir, "$name.trace.part")
                    try {
                        var remaining = 4 * 1024 * 1024
                        traceFile.outputStream().use { output ->
                            val buffer = ByteArray(8 * 1024)
                            while (remaining > 0) {
                                val count = input.read(buffer, 0, minOf(buffer.size, remaining)); if (count < 0) break
                                output.write(buffer, 0, count); remaining -= count
                            }
                            // When exactly 4 MiB was copied, reading one more byte tells a
                            // truncated trace from one of exactly that size.
                            if (remaining == 0 && input.read() != -1) "truncated_at_4MiB" else "saved"
                        }.also { check(traceFile.renameTo(File(dir, "$name.trace"))) }
                    } catch (error: Exception) { traceFile.delete(); throw error }
                } ?: "unavailable"
            } catch (error: Exception) { "read_failed" }
            File(dir, "$name.txt.part").apply {
                writeText("time_ms=${info.timestamp}\nreason=${info.reason}\nstatus=${info.status}\nimportance=${info.importance}\npss_kb=${info.pss}\nrss_kb=${info.rss}\ntrace=$trace\n")
                check(renameTo(file))
            }
        }
        // Pruning afterwards keeps newly saved traces within the age and size limits.
        prune()
    }
}
