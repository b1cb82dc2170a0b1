/*
 * Button listener that resumes the waiting coroutine with its fixed conflict choice, paired with a
 * name read from the dialog's text field when that choice is RENAME.
 */
package com.alratia.robot.ui.dialog

import android.content.DialogInterface
import android.widget.EditText
import com.garnelio.robot.reportlibrary.transfer.InspectionConflict
import kotlinx.coroutines.CancellableContinuation
import kotlin.Result

class ConflictChoiceClickListener(
    private val continuation: CancellableContinuation<Pair<InspectionConflict, String?>>,
    private val choice: InspectionConflict,
    private val input: EditText,
) : DialogInterface.OnClickListener {
    override fun onClick(
        di: DialogInterface?,
        i: Int,
    ) {
        // Ignored once the continuation has finished, for example after a cancel already resumed
        // it with SKIP.
        if (continuation.isActive) {
            // The entered name is only passed on when renaming
            val name: String? = if (choice == InspectionConflict.RENAME) input.text.toString() else null
            // An empty field still yields "" rather than null for RENAME.
            continuation.resumeWith(Result.success(choice to name))
        }
    }
}
