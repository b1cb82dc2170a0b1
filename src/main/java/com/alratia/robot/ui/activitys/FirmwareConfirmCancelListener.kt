package com.alratia.robot.ui.activitys

import android.app.Dialog
import android.view.View

/**
 * Click listener that only dismisses its dialog, whatever view was clicked.
 */
class FirmwareConfirmCancelListener(
    private val dialog: Dialog,
) : View.OnClickListener {
    override fun onClick(button: View) {
        dialog.dismiss()
    }
}
