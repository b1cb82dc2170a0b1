/*
 * Closes the calling dialog and, if there are paths to export, opens a USB copy dialog that copies
 * them into a Documents/NSP3CT/<project folder>/ directory.
 */
package com.alratia.robot.ui.fragments.fmLifecycle

import android.app.Dialog
import androidx.fragment.app.DialogFragment
import com.alratia.R
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.ui.dialog.usb.UsbCopyDialogFragment
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.toast

/**
 * 导出项目内容动作
 *
 */
internal class ExportProjectContentAction(
    private val dialog: Dialog,
    private val validPaths: List<String>,
    private val ui: LifecycleProjectUi,
    private val project: Project
) {

    fun execute() {
        // The dialog is dismissed before the empty check, so it closes in either case.
        dialog.dismiss()
        if (validPaths.isEmpty()) {
            toast(R.string.aaaNoExportContent, 3)
            return
        }

        // A missing context leaves the dialog title as an empty string rather than failing.
        FragmentUtil.showDialogFragment(
            ui.fragmentManager,
            UsbCopyDialogFragment.newInstance(
                validPaths,
                "Documents/NSP3CT/${ui.safeProjectFolderName(project)}/",
                ui.context?.getString(R.string.aaaCopyToUDisk) ?: "",
                null,
                false,
                true,
                false
            ),
            "UsbCopyDialogFragment"
        )
    }
}
