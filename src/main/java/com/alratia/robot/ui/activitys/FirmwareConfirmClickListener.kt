/*
 * Handles the firmware confirm click. A click does nothing while the confirm view is disabled, or,
 * when force is set, until the checkbox is ticked.
 */
package com.alratia.robot.ui.activitys

import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class FirmwareConfirmClickListener(
    private val confirm: TextView,
    private val force: Boolean,
    private val checkbox: CheckBox,
    private val continuation: CancellableContinuation<Boolean>,
    private val dialog: Dialog,
) : View.OnClickListener {
    override fun onClick(button: View) {
        if (!confirm.isEnabled) return
        if (force && !checkbox.isChecked) return

        // Resuming an already completed continuation throws, so the true result is delivered only
        // if the wait is still open.
        if (continuation.isActive) {
            continuation.resume(true)
        }
        // The dialog is dismissed after the resume.
        dialog.dismiss()
    }
}
