/*
 * Copies one file to another on the IO dispatcher in 8 KB chunks and reports each chunk's byte
 * count through onProgressIncrement as it is written. Each chunk first passes the coroutine
 * cancellation check, the copier's checkPauseAndCancel and a two-minute limit. After the loop the
 * output is flushed and synced, and the byte total is compared with the source length.
 */
package com.alratia.robot.utils

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * 单文件拷贝：带超时、暂停/取消检查与进度回调，拷贝完成后同步到磁盘并校验文件大小。
 */
internal suspend fun UsbFileCopier.copyFileWithProgressAndTimeoutBody(
        source: File,
        dest: File,
        onProgressIncrement: suspend (Long) -> Unit
    ): Int = withContext(Dispatchers.IO) {
        val startTime = System.currentTimeMillis()
        // Measured from startTime and checked only between reads, so a single read that blocks is
        // not cut short by it.
        val timeoutMillis = 120000L
        var copiedBytes = 0L  // 实际拷贝的字节数
        var count: Int
        val buffer = ByteArray(8192)
        var lastProgressUpdate = startTime
        var totalProcessed = 0L


        FileInputStream(source).use { fis ->
            FileOutputStream(dest).use { fos ->
                while (fis.read(buffer).also { count = it } > 0) {
                    ensureActive() // 检查协程是否被取消
                    checkPauseAndCancel()
                    // 检查是否超时
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - startTime > timeoutMillis) {
                        throw IOException("文件拷贝超时: ${source.name}")
                    }

                    fos.write(buffer, 0, count)
                    totalProcessed += count
                    copiedBytes += count

                    // 更新进度
                    onProgressIncrement(count.toLong())

                    // 按时间间隔让出控制权
                    if (currentTime - lastProgressUpdate > 100L) {
                        // 让出控制权，避免阻塞其他任务
                        yield()
                        lastProgressUpdate = currentTime
                    }

                    // 定期让出控制权，避免长时间占用CPU
                    if (totalProcessed >= 524288L) { // 每512KB
                        yield()
                        totalProcessed = 0
                    }
                }

                // 确保文件写入完成，同步到磁盘
                try {
                    fos.flush()
                    // 强制同步文件描述符
                    fos.fd.sync()
                } catch (e: Exception) {
                    Log.w("UsbFileCopier", "文件同步失败: ${dest.absolutePath}", e)
                }

                // 拷贝完成后校验实际拷贝的字节数与源文件大小
                if (copiedBytes != source.length()) {
                    throw IOException("文件大小不匹配: 源文件 ${source.length()} 字节，已拷贝 ${copiedBytes} 字节")
                }
            }
        }

        val elapsedTime = System.currentTimeMillis() - startTime
        Log.d("UsbFileCopier", "文件拷贝完成: ${source.name} (${copiedBytes / 1024} KB, 耗时: ${elapsedTime}ms)")
    }
