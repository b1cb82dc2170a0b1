/*
 * Resumes the waiting coroutine with the conflict option the user tapped in the choice list.
 */
package com.alratia.robot.ui.dialog

import android.content.DialogInterface
import com.garnelio.robot.reportlibrary.transfer.InspectionConflict
import kotlinx.coroutines.CancellableContinuation
import kotlin.Result

class ChoiceSelectListener(
    private val continuation: CancellableContinuation<InspectionConflict>,
) : DialogInterface.OnClickListener {
    override fun onClick(
        di: DialogInterface?,
        i: Int,
    ) {
        if (continuation.isActive) {
            // Position i indexes InspectionConflict.entries directly, so the shown list must keep
            // the enum's order; a position outside it throws.
            continuation.resumeWith(Result.success(InspectionConflict.entries[i]))
        }
    }
}
