/*
 * Runs a startup root shell script at most once per process: it switches USB to MTP, grants
 * permissions and app-ops to a package, and turns off animations. configureAsync moves a locked
 * state from idle to running to finished. The first call starts a background thread, calls during
 * the run queue a listener, and later calls get the cached result. configure feeds the script to
 * one su process and turns its exit status into a boolean, which complete stores and hands to
 * every queued listener.
 */
package com.alratia.robot.utils

import android.util.Log
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 板端启动项统一入口：一次 su 会话下发所有启动期 shell 指令。
 */
object UsbMtpStartupUtil {
    private const val TAG = "UsbMtpStartupUtil"
    private const val COMMAND_TIMEOUT_SECONDS = 10L
    /**
     * The name is placed inside single quotes in the script, so allowing only these characters
     * keeps it one shell word.
     */
    private val packageNamePattern = Regex("[A-Za-z0-9._]+")
    private val stateLock = Any()
    private val completionListeners = mutableListOf<(Boolean) -> Unit>()
    private var state = State.IDLE
    private var lastResult = false

    /**
     * 在同一个 su 会话中写入完整命令脚本。
     */
    fun configureAsync(packageName: String, onComplete: ((Boolean) -> Unit)? = null) {
        var shouldStart = false
        var immediateResult: Boolean? = null
        // The decision is made under the lock, but callbacks and the thread start run after it is
        // released.
        synchronized(stateLock) {
            when (state) {
                State.IDLE -> {
                    if (onComplete != null) completionListeners.add(onComplete)
                    state = State.RUNNING
                    shouldStart = true
                }
                State.RUNNING -> {
                    if (onComplete != null) completionListeners.add(onComplete)
                }
                // Once finished, the stored result is replayed and the script never runs again.
                State.FINISHED -> immediateResult = lastResult
            }
        }
        if (immediateResult != null) {
            onComplete?.invoke(immediateResult == true)
        }
        if (shouldStart) {
            Thread(
                { complete(configure(packageName)) },
                "rk3588-startup-command"
            ).start()
        }
    }

    private fun complete(success: Boolean) {
        // The listeners are copied and cleared under the lock. A call arriving now sees FINISHED
        // and is answered directly, and no listener fires twice.
        val listeners = synchronized(stateLock) {
            lastResult = success
            state = State.FINISHED
            completionListeners.toList().also { completionListeners.clear() }
        }
        listeners.forEach { listener ->
            try {
                listener(success)
            } catch (e: Exception) {
                Log.e(TAG, "启动指令完成回调执行失败", e)
            }
        }
    }

    private fun configure(packageName: String): Boolean {
        if (!packageName.matches(packageNamePattern)) {
            Log.e(TAG, "应用包名不合法，无法执行启动指令")
            return false
        }

        var suProcess: Process? = null
        return try {
            // 命令以 UTF-8 编码写入 su，不依赖平台默认编码。
            val process = ProcessBuilder("su")
                .redirectErrorStream(true)
                .start()
            suProcess = process
            process.outputStream.bufferedWriter(Charsets.UTF_8).use { writer ->
                writer.write("result=0\n")
                writer.write("if [ \"$(getprop persist.sys.usb.config)\" != \"mtp,adb\" ]; then setprop persist.sys.usb.config mtp,adb || result=1; fi\n")
                writer.write("svc usb setScreenUnlockedFunctions mtp || result=2\n")
                writer.write("pm grant --user 0 '$packageName' android.permission.ACCESS_COARSE_LOCATION || result=3\n")
                writer.write("pm grant --user 0 '$packageName' android.permission.ACCESS_FINE_LOCATION || result=4\n")
                writer.write("pm grant --user 0 '$packageName' android.permission.READ_EXTERNAL_STORAGE || result=5\n")
                writer.write("pm grant --user 0 '$packageName' android.permission.WRITE_EXTERNAL_STORAGE || result=6\n")
                writer.write("cmd appops set --user 0 '$packageName' WRITE_SETTINGS allow || result=7\n")
                writer.write("cmd appops set --user 0 '$packageName' REQUEST_INSTALL_PACKAGES allow || result=8\n")
                writer.write("cmd appops set --user 0 '$packageName' MANAGE_EXTERNAL_STORAGE allow || result=9\n")
                writer.write("cmd appops write-settings || result=10\n")
                writer.write("settings put global heads_up_notifications_enabled 0 || echo 'disable heads-up notification failed'\n")
                writer.write("settings put global window_animation_scale 0 || result=12\n")
                writer.write("settings put global transition_animation_scale 0 || result=13\n")
                writer.write("settings put global animator_duration_scale 0 || result=14\n")
                writer.write("sync || result=11\n")
                // The backslash keeps Kotlin from interpolating, so the shell expands $result.
                writer.write("exit \$result\n")
            }
            // Closing the writer above ends su's input before the wait, which is capped at 10
            // seconds.
            if (!process.waitFor(COMMAND_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Log.e(TAG, "配置 USB 和启动权限超时")
                process.destroyForcibly()
                return false
            }
            // With stderr merged into this stream, the text is read only after exit and logged on
            // failure.
            val output = process.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText().trim() }
            if (process.exitValue() == 0) {
                Log.i(TAG, "USB 和启动权限命令已下发")
                true
            } else {
                Log.e(TAG, "配置 USB 或启动权限失败，exit=${process.exitValue()}, output=$output")
                false
            }
        } catch (e: InterruptedException) {
            // Restores the interrupt flag cleared by waitFor.
            Thread.currentThread().interrupt()
            Log.e(TAG, "配置 USB 和启动权限被中断", e)
            false
        } catch (e: IOException) {
            Log.e(TAG, "无法启动 su 配置 USB 和启动权限", e)
            false
        } catch (e: SecurityException) {
            Log.e(TAG, "没有执行 USB 和启动权限命令的权限", e)
            false
        } finally {
            // This runs on every path, and it is skipped if su never started.
            suProcess?.destroy()
        }
    }

    private enum class State {
        IDLE,
        RUNNING,
        FINISHED
    }
}
