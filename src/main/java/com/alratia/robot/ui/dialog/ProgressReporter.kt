/*
 * Suspending progress callback for a restore that, on the main thread, turns the dialog's bar
 * determinate and shows percent done plus megabytes done and total under the summary's name. For
 * example, done 50 of total 200 gives 25, and total 0 gives 0.
 */
package com.alratia.robot.ui.dialog

import com.garnelio.robot.reportlibrary.transfer.InspectionSummary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProgressReporter(
    private val dialog: InspectionImportDialog,
    private val summary: InspectionSummary,
) : suspend (Long, Long) -> Unit {
    override suspend fun invoke(
        done: Long,
        total: Long,
    ) {
        // Views may only be touched on the main thread, hence the switch from the caller's
        // context.
        withContext(Dispatchers.Main) {
            dialog.progress.isIndeterminate = false
            // Percentage of bytes done, capped at 99
            dialog.progress.progress =
                if (total == 0L) 0 else (done.toDouble() / total * 100).toInt().coerceIn(0, 99)
            // Integer division truncates, so 1,572,864 bytes shows as 1 MB and anything under 1 MB
            // as 0.
            dialog.status.text = "${summary.name}\n${done / 1024 / 1024} / ${total / 1024 / 1024} MB"
        }
    }
}
