/*
 * Shows copy progress on the main thread as a percentage and as whole megabytes.
 */
package com.alratia.robot.ui.fragments.fmLifecycle

import android.widget.ProgressBar
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateCopyProgress(
    pb: ProgressBar,
    tvProgress: TextView,
    hasCopy: Long,
    totalSize: Long
) {
    withContext(Dispatchers.Main) {
        pb.isIndeterminate = false
        // Capped at 99, so this call never shows 100; e.g. 50 of 200 bytes gives 25, and a zero
        // total gives 0.
        pb.progress = if (totalSize == 0L) 0 else ((hasCopy.toDouble() / totalSize * 100).toInt()).coerceIn(0, 99)
        tvProgress.text = "${hasCopy / 1024 / 1024} / ${totalSize / 1024 / 1024} MB"
    }
}
