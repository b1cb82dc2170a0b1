/*
 * Skip button listener that resumes the waiting coroutine with SKIP and a null name, whichever
 * button index fired it.
 */
package com.alratia.robot.ui.dialog

import android.content.DialogInterface
import com.garnelio.robot.reportlibrary.transfer.InspectionConflict
import kotlinx.coroutines.CancellableContinuation
import kotlin.Result

class ConflictSkipClickListener(
    private val continuation: CancellableContinuation<Pair<InspectionConflict, String?>>,
) : DialogInterface.OnClickListener {
    override fun onClick(
        di: DialogInterface?,
        i: Int,
    ) {
        // The guard stops a second resume, which would fail if the dialog had already answered.
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(InspectionConflict.SKIP to null))
        }
    }
}
