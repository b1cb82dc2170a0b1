/*
 * Completion handler that ignores the cause and posts the choice dialog's dismissal onto its decor
 * view's queue; nothing is posted without a window.
 */
package com.alratia.robot.ui.dialog

import androidx.appcompat.app.AlertDialog

class ChoiceDismissHandler(
    private val dialog: AlertDialog,
) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        dialog.window?.decorView?.post(ChoiceDismissRunnable(dialog))
    }
}
