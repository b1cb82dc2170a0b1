/*
 * Sets this app's Nsp3ctHomeActivity as the default home activity for user 0 by piping a `cmd
 * package set-home-activity` command into a root shell on a background thread.
 * ensureDefaultHomeAsync checks the package name, then uses a lock-guarded flag so only one
 * attempt runs at a time. setDefaultHome writes the command, waits for the shell with a timeout
 * and judges success by its exit code, logging the shell's combined output on failure.
 */
package com.alratia.robot.utils

import android.content.Context
import android.util.Log
import com.alratia.robot.ui.activitys.Nsp3ctHomeActivity
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets

object Nsp3ctHomeLauncherUtil {
    private const val TAG = "Nsp3ctHomeLauncher"
    private const val COMMAND_TIMEOUT_SECONDS = 10L
    /**
     * Only letters, digits, dots and underscores pass, so no quote or shell character can end the
     * single-quoted argument built in setDefaultHome.
     */
    private val packageNamePattern = Regex("[A-Za-z0-9._]+")
    private val stateLock = Any()
    private var isRunning = false

    fun ensureDefaultHomeAsync(context: Context, packageName: String) {
        if (!packageNamePattern.matches(packageName)) {
            Log.e(TAG, "应用包名不合法，无法设置默认桌面")
            return
        }

        // Checking and setting the flag under one lock stops two callers from both starting a
        // thread; a call made while one runs is dropped, not queued.
        synchronized(stateLock) {
            if (isRunning) return
            isRunning = true
        }

        Thread({
            try {
                setDefaultHome(packageName)
            } finally {
                synchronized(stateLock) {
                    isRunning = false
                }
            }
        }, "nsp3ct-home-launcher").start()
    }

    // Sets the home activity through a root shell; true only if the command exits with 0.
    private fun setDefaultHome(packageName: String): Boolean {
        val homeComponent = "$packageName/${Nsp3ctHomeActivity::class.java.name}"
        var process: Process? = null
        return try {
            process = ProcessBuilder("su")
                .redirectErrorStream(true)
                .start()
            // Closing the writer ends the shell's input after `exit $?`, so su exits with the
            // status of the cmd line.
            process.outputStream
                .bufferedWriter(Charsets.UTF_8)
                .use { writer ->
                    writer.write("cmd package set-home-activity --user 0 '$homeComponent'\n")
                    writer.write("exit \$?\n")
                }

            // The output is read only after the process has ended, so a hung su cannot block past
            // the timeout.
            if (!process.waitFor(COMMAND_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Log.e(TAG, "设置默认桌面超时")
                process.destroyForcibly()
                return false
            }

            val output = process.inputStream
                .bufferedReader(Charsets.UTF_8)
                .use { it.readText().trim() }
            if (process.exitValue() == 0) {
                Log.i(TAG, "NSP3CT 默认桌面已设置")
                true
            } else {
                Log.e(TAG, "设置 NSP3CT 默认桌面失败，exit=${process.exitValue()}, output=$output")
                false
            }
        } catch (exception: InterruptedException) {
            // Restores the interrupt flag that waitFor cleared, so callers up the thread can still
            // see it.
            Thread.currentThread().interrupt()
            Log.e(TAG, "设置默认桌面被中断", exception)
            false
        } catch (exception: IOException) {
            Log.e(TAG, "无法启动 su 设置默认桌面", exception)
            false
        } catch (exception: SecurityException) {
            Log.e(TAG, "没有设置默认桌面的系统权限", exception)
            false
        } finally {
            process?.destroy()
        }
    }
}
