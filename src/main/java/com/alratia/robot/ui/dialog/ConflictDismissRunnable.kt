/*
 * Runnable that dismisses the dialog; ConflictDismissHandler posts it to the dialog's view.
 */
package com.alratia.robot.ui.dialog

import androidx.appcompat.app.AlertDialog

class ConflictDismissRunnable(
    private val dialog: AlertDialog,
) : Runnable {
    override fun run() {
        dialog.dismiss()
    }
}
