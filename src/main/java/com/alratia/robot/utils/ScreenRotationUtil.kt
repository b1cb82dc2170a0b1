/*
 * Sets the screen rotation by opening a root shell through su and writing commands that store the
 * value both as system properties and as a system setting. The method checks the value, feeds the
 * shell one line at a time, waits for it to exit, and reports success only for exit code 0.
 */
package com.alratia.robot.utils

import android.util.Log

import java.io.DataOutputStream
import java.io.IOException

object ScreenRotationUtil {
    private const val TAG = "ScreenRotationUtil"
    /**
     * Blocks the calling thread until the shell exits. Returns false for a value outside 0–3, for
     * an IOException, for an interrupt, or for a non-zero exit code.
     */
    fun executeSuCommands(rotation: Int): Boolean {
        // 如果 rotation 不是 0,1,2,3 则返回 false
        if (rotation !in listOf(0, 1, 2, 3)) {
            Log.e(TAG, "Invalid rotation value: $rotation")
            return false
        }
        var process: Process? = null
        var os: DataOutputStream? = null
        try {
            // 执行 "su" 命令
            process = Runtime.getRuntime().exec("su")
            os = DataOutputStream(process.outputStream)

            // 定义要写入的命令
            val commands = arrayOf(
                "setprop persist.sys.user_rotation "+ rotation,
                "setprop persist.sys.force_rotation "+ rotation,
                "settings put system user_rotation "+ rotation,
                "exit\n"
            )

            // 循环遍历并写入每个命令
            for (command in commands) {
                // Each command gets a newline appended, so the closing "exit\n" ends the shell's
                // input and lets waitFor below return.
                os.writeBytes(command + "\n")
                os.flush()
                Log.d("RootCommand", "Executing: $command")
            }

            // 等待命令执行完成
            val exitCode = process.waitFor()
            Log.d("RootCommand", "SU Commands executed, exit code: $exitCode")
            return exitCode == 0
        } catch (e: IOException) {
            Log.e("RootCommand", "IOException while executing su command", e)
        } catch (e: InterruptedException) {
            Log.e("RootCommand", "Interrupted while waiting for su command", e)
            // Restores the interrupt flag that the caught exception cleared, so code further up
            // can still see the interrupt.
            Thread.currentThread().interrupt()  // 发送中断请求
        } finally {
            // Runs on every path, including a successful return.
            try {
                os?.close()
                process?.destroy()
            } catch (e: Exception) {
                Log.e("RootCommand", "Error while closing resources", e)
            }
        }
        return false
    }

}
