/*
 * Wraps a dialog so that running this task dismisses it.
 */
package com.alratia.robot.ui.activitys

import android.app.Dialog

class DismissDialogRunnable(
    private val dialog: Dialog,
) : Runnable {
    override fun run() {
        dialog.dismiss()
    }
}
