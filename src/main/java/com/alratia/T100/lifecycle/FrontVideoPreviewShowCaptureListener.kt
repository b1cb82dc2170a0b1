/*
 * On confirm of a capture naming dialog, renames the image to the given name plus ".jpg" in its
 * directory, refreshes both old and new paths in the system library, then shows the edit reminder.
 */
package com.alratia.T100.lifecycle

import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.utils.FileUtil

class FrontVideoPreviewShowCaptureListener(
    private val path: String,
    private val lifecycle: FrontVideoPreviewLifecycle
) : OnCancelSureListener {
    override fun sure(v: Any?) {
        val name = v as String
        // An empty name leaves the capture unchanged.
        if (name.isEmpty()) return
        val resultPath = FileUtil.getFileDirFromPath(path) + "/" + name + ".jpg"
        FileUtil.renameFile(path, resultPath)
        FileUtil.updateSystemLibFile(path)
        FileUtil.updateSystemLibFile(resultPath)
        lifecycle.showPicEditRemind(resultPath)
    }

    override fun cancel() {}
}
