/*
 * Adds each chunk's byte count to the copier's shared running total and forwards throttled
 * progress callbacks. The timestamp lives in a caller-supplied holder, so the 100 ms window
 * carries across calls.
 */
package com.alratia.robot.utils

import kotlin.jvm.internal.Ref

internal class CopyProgressReporter(
    private val copier: UsbFileCopier,
    private val lastProgressUpdateTime: Ref.LongRef,
    private val onProgress: suspend (Long, Long, Int, String) -> Unit,
    private val currentFileName: String
) {
    suspend operator fun invoke(bytes: Long) {
        val copiedSoFar = copier.copiedFilesBytes.addAndGet(bytes)
        val now = System.currentTimeMillis()
        // 进度回调最多每 100 毫秒一次
        if (now - lastProgressUpdateTime.element >= 100L) {
            // Bytes are always counted, but reports are throttled. The percent uses integer
            // division: 250 of 1000 bytes gives 25. A zero total reports 0 instead of dividing by
            // zero.
            val progress = if (copier.totalFilesBytes.get() > 0) {
                ((copiedSoFar * 100) / copier.totalFilesBytes.get()).toInt().coerceIn(0, 100)
            } else {
                0
            }
            onProgress(copiedSoFar, copier.totalFilesBytes.get(), progress, currentFileName)
            lastProgressUpdateTime.element = now
        }
    }
}
