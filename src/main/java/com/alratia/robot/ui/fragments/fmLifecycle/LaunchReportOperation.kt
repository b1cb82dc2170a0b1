/*
 * Runs a report operation behind its wait dialog, logs and toasts any failure except cancellation,
 * and dismisses the dialog in every case.
 */
package com.alratia.robot.ui.fragments.fmLifecycle

import android.app.Dialog
import com.alratia.R
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.utils.toast
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun runReportOperation(
    operation: suspend (Dialog) -> Unit,
    dialog: Dialog,
    ui: LifecycleProjectUi,
    project: Project,
    operationName: String
) {
    try {
        operation(dialog)
    } catch (exception: Exception) {
        // Rethrown so cancellation is not reported as a failed report.
        if (exception is CancellationException) throw exception
        ui.logReportFailure(project, operationName, exception)
        withContext(Dispatchers.Main) {
            toast(R.string.aaaFailed_report, 3)
        }
    } finally {
        // NonCancellable lets the dismissal still run after cancellation, and the shared field is
        // cleared only while it still holds this dialog.
        withContext(Dispatchers.Main + NonCancellable) {
            dialog.dismiss()
            if (ui.waitDialog === dialog) {
                ui.waitDialog = null
            }
        }
    }
}
