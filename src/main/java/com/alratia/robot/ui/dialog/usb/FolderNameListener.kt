/*
 * Handles a folder-name prompt. Cancel does nothing. A non-null value is turned into a string and
 * passed to the model's createFolder, and that callback's result goes to childrenFolders. A null
 * value only shows a toast.
 */
package com.alratia.robot.ui.dialog.usb

import com.alratia.R
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.utils.toast

class CreateFolderSureListener(val picDialog: UsbCopyDialogFragment) : OnCancelSureListener {
    override fun cancel() {

    }

    override fun sure(t: Any?) {
        if (t != null) {
            picDialog.model.createFolder(t.toString()) {
                picDialog.childrenFolders(it)
            }
        } else {

            toast(R.string.aaaenter_folder_name,3)
        }

    }
}
