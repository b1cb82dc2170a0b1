/*
 * Resumes a waiting coroutine with SKIP when the choice dialog is cancelled, so cancelling counts
 * the same as skipping.
 */
package com.alratia.robot.ui.dialog

import android.content.DialogInterface
import com.garnelio.robot.reportlibrary.transfer.InspectionConflict
import kotlinx.coroutines.CancellableContinuation
import kotlin.Result

class ChoiceCancelListener(
    private val continuation: CancellableContinuation<InspectionConflict>,
) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        // A continuation may be resumed only once, so nothing happens if it already finished.
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(InspectionConflict.SKIP))
        }
    }
}
