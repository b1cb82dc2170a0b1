/*
 * When the conflict dialog is cancelled, resumes the waiting coroutine with SKIP and no name, the
 * same answer the skip button gives.
 */
package com.alratia.robot.ui.dialog

import android.content.DialogInterface
import com.garnelio.robot.reportlibrary.transfer.InspectionConflict
import kotlinx.coroutines.CancellableContinuation
import kotlin.Result

class ConflictCancelListener(
    private val continuation: CancellableContinuation<Pair<InspectionConflict, String?>>,
) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        // Resuming is done only while active, since a continuation can be resumed just once.
        if (continuation.isActive) {
            continuation.resumeWith(
                Result.success(InspectionConflict.SKIP to null),
            )
        }
    }
}
