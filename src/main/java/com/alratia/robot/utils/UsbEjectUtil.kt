/*
 * Unmounts a USB volume by running a shell script through su, coordinating with the APK scanner
 * and the blank-folder cleaner. eject first asks ApkUpdateScanner to release the volume, then runs
 * the unmount inside UsbBlankFolderCleaner.cleanupBeforeEject. When that returns false, it calls
 * resumeVolume so the scanner can use the volume again.
 */
package com.alratia.robot.utils

import android.util.Log
import com.alratia.robot.base.BaseApplication
import java.io.DataOutputStream

/**
 * U 盘弹出工具类
 *
 * 通过 su 执行 `sm unmount` 命令弹出 U 盘。
 */
object UsbEjectUtil {

    private const val TAG = "UsbEjectUtil"

    /**
     * 弹出指定路径的U盘
     *
     * 先按 UUID 从 sm list-volumes 中查找 volume id 卸载，找不到时回退为按挂载路径卸载。
     *
     * @param volumePath U 盘的挂载路径（如 /storage/udisk1）
     * @return 是否卸载成功
     */
    fun eject(volumePath: String): Boolean {
        // The last path segment becomes the id to search for: /storage/udisk1/ gives udisk1, and a
        // bare / gives a blank id that is rejected.
        val uuid = volumePath.trimEnd('/').substringAfterLast('/')
        if (uuid.isBlank()) {
            Log.e(TAG, "非法盘符路径: $volumePath")
            return false
        }

        // APK 读取尚未释放时取消卸载。
        if (!ApkUpdateScanner.prepareVolumeEject(volumePath)) {
            Log.w(TAG, "APK读取尚未释放，取消卸载: $volumePath")
            return false
        }

        // 卸载前清理空目录；卸载失败时恢复该卷。
        val unmounted = UsbBlankFolderCleaner.cleanupBeforeEject(
            context = BaseApplication.context(),
            volumePath = volumePath,
        ) {
            unmountVolume(volumePath, uuid)
        }
        if (!unmounted) ApkUpdateScanner.resumeVolume(volumePath)
        return unmounted
    }

    // 转义单引号，使其可安全放入 shell 单引号字符串中
    private fun shellEscape(value: String): String = value.replace("'", "'\\''")

    private fun unmountVolume(volumePath: String, uuid: String): Boolean {
        var process: java.lang.Process? = null
        var os: DataOutputStream? = null
        try {
            process = Runtime.getRuntime().exec("su")
            os = DataOutputStream(process.outputStream)
            // The script takes the first field of the first sm list-volumes line containing the id
            // and unmounts that volume; if no line matches, it unmounts by path. Both values are
            // single-quoted after escaping, so a name like O'B becomes 'O'\''B'.
            os.writeBytes(
                "vid=\$(sm list-volumes all | grep '${shellEscape(uuid)}' | head -n1 | cut -d' ' -f1); " +
                    "if [ -n \"\$vid\" ]; then sm unmount \$vid; else sm unmount '${shellEscape(volumePath)}'; fi\n"
            )
            // A bare exit returns the status of the last command run, so the process exit code
            // reflects the sm unmount result.
            os.writeBytes("exit\n")
            os.flush()
            val code = process.waitFor()
            Log.d(TAG, "sm unmount 执行完成, uuid=$uuid, exit=$code")
            return code == 0
        } catch (e: Exception) {
            Log.e(TAG, "弹出U盘失败: $volumePath", e)
            return false  // 仅 Exception（如 su 执行失败）返回 false
        } finally {
            try {
                os?.close()
                process?.destroy()
            } catch (e: Exception) {
                Log.e(TAG, "关闭 su 资源出错", e)
            }
        }
    }
}
