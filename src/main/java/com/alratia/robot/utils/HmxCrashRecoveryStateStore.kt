/*
 * Keeps a small crash-recovery record (session id, pid, lifecycle stage, recovery flags,
 * expected-restart deadline) as JSON in device-protected storage, so that separate processes see
 * the same state. Every read and update goes through access, which takes an in-process lock and
 * then a cross-process file lock, waiting at most 100 ms for each, and returns null on timeout or
 * any failure. A record written under another boot count or version code, or stamped later than
 * the current elapsed realtime, reads as a default State. Unparseable JSON reads as State with
 * recovery set.
 */
package com.alratia.robot.utils

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import android.util.AtomicFile
import android.util.Log
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileLock
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONObject

object HmxCrashRecoveryStateStore {

    private const val TAG = "HmxRecoveryState"
    private const val LOCK_TIMEOUT_MS = 100L

    /**
     * Stage values are stored as plain strings in State.stage; read falls back to IDLE when the
     * key is missing.
     */
    const val IDLE = "idle"
    const val STARTING = "starting"
    const val FOREGROUND = "foreground"
    const val BACKGROUND = "background"
    const val CRASHED = "crashed"
    const val EXPECTED_RESTART = "expected_restart"
    const val NORMAL_EXIT = "normal_exit"

    data class State(
        val sessionId: String = "",
        val pid: Int = 0,
        val stage: String = IDLE,
        val recovery: Boolean = false,
        val recoveryForeground: Boolean = false,
        val expectedRestartUntil: Long = 0L,
        val updatedAt: Long = 0L
    )

    private val localLock = ReentrantLock()
    /**
     * Both values are looked up once and then cached for the process; they are only touched from
     * read and write, which run inside access while localLock is held.
     */
    private var bootCount: Int? = null
    private var versionCode: Int? = null

    fun read(context: Context): State? = access(context) { _, state -> state }

    fun update(
        context: Context,
        change: (State) -> State
    ): State? = access(context) { file, state ->
        val updated = change(state)
        // Data class equality compares every field, updatedAt included, so a change that returns
        // an equal State skips the disk write and keeps the old timestamp.
        if (updated == state) {
            state
        } else {
            val persisted = updated.copy(updatedAt = SystemClock.elapsedRealtime())
            write(context, file, persisted)
            persisted
        }
    }

    private fun <T> access(
        context: Context,
        action: (AtomicFile, State) -> T?
    ): T? {
        var lockHeld = false
        return try {
            // Returning here leaves lockHeld false, so the finally block does not unlock a lock
            // that was never taken.
            if (!localLock.tryLock(LOCK_TIMEOUT_MS, TimeUnit.MILLISECONDS)) return null
            lockHeld = true
            // Device-protected storage is used, so the record can be read before the user unlocks
            // the device.
            val storage = context.createDeviceProtectedStorageContext()
            val directory = File(storage.filesDir, "hmx_home_recovery").apply {
                if (!isDirectory && !mkdirs()) throw IOException("Cannot create recovery directory")
            }
            // The lock lives on its own file that is never rewritten, separate from state.json,
            // which AtomicFile replaces on every write.
            RandomAccessFile(File(directory, "state.lock"), "rw").use { raw ->
                // Poll for the cross-process file lock until the timeout expires
                val deadline = SystemClock.elapsedRealtime() + LOCK_TIMEOUT_MS
                var fileLock: FileLock? = null
                while (fileLock == null && SystemClock.elapsedRealtime() < deadline) {
                    fileLock = raw.channel.tryLock()
                    // Sleeping 5 ms between attempts allows roughly 20 tries within the 100 ms
                    // window.
                    if (fileLock == null) Thread.sleep(5)
                }
                // This returns from access itself; use still closes the file, and the outer
                // finally releases localLock.
                if (fileLock == null) return null
                try {
                    val file = AtomicFile(File(directory, "state.json"))
                    action(file, read(context, file))
                } finally {
                    fileLock.release()
                }
            }
        } catch (error: InterruptedException) {
            // Restores the interrupt flag that the interrupted wait cleared, so callers can still
            // see it.
            Thread.currentThread().interrupt()
            Log.w(TAG, "恢复状态访问被中断", error)
            null
        } catch (error: Exception) {
            Log.w(TAG, "恢复状态访问失败", error)
            null
        } finally {
            if (lockHeld) localLock.unlock()
        }
    }

    /**
     * Falls back to -1 when the setting is absent.
     */
    private fun currentBoot(context: Context): Int = bootCount ?: Settings.Global.getInt(
        context.contentResolver, Settings.Global.BOOT_COUNT, -1
    ).also { bootCount = it }

    private fun currentVersion(context: Context): Int = versionCode ?: run {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            .also { versionCode = it }
    }

    private fun read(context: Context, file: AtomicFile): State {
        // AtomicFile can leave a .bak backup that openRead falls back to, so the record counts as
        // missing only when both files are absent.
        if (!file.baseFile.exists() && !File(file.baseFile.path + ".bak").exists()) {
            return State()
        }

        return try {
            val json = file.openRead().bufferedReader().use { JSONObject(it.readText()) }
            val updatedAt = json.optLong("updatedAt")
            // The bootCount default of -2 can never match, even when the setting itself is missing
            // and reads -1. Example: stored boot 7 and current boot 8 give a default State.
            // elapsedRealtime restarts at boot, so updatedAt being ahead of it also means the
            // record is stale.
            if (json.optInt("bootCount", -2) != currentBoot(context)
                || json.optInt("versionCode", -1) != currentVersion(context)
                || updatedAt > SystemClock.elapsedRealtime()
            ) {
                return State()
            }

            State(
                sessionId = json.optString("sessionId"),
                pid = json.optInt("pid"),
                stage = json.optString("stage", IDLE),
                recovery = json.optBoolean("recovery"),
                recoveryForeground = json.optBoolean("recoveryForeground"),
                expectedRestartUntil = json.optLong("expectedRestartUntil"),
                updatedAt = updatedAt
            )
        } catch (error: Exception) {
            Log.w(TAG, "恢复状态损坏，暂停自动启动", error)
            State(recovery = true)
        }
    }

    private fun write(context: Context, file: AtomicFile, state: State) {
        val json = JSONObject()
            .put("bootCount", currentBoot(context))
            .put("versionCode", currentVersion(context))
            .put("sessionId", state.sessionId)
            .put("pid", state.pid)
            .put("stage", state.stage)
            .put("recovery", state.recovery)
            .put("recoveryForeground", state.recoveryForeground)
            .put("expectedRestartUntil", state.expectedRestartUntil)
            .put("updatedAt", state.updatedAt)

        // If the write fails, failWrite discards the partial output and the previous contents stay
        // in place; the rethrown error reaches access, which logs it and returns null.
        val output = file.startWrite()
        try {
            output.write(json.toString().toByteArray(Charsets.UTF_8))
            file.finishWrite(output)
        } catch (error: Exception) {
            file.failWrite(output)
            throw error
        }
    }
}
