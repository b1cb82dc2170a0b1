package com.alratia.robot.ui.activitys

import java.io.File

/**
 * Ends the copy loading state. If a copied APK exists, it starts installing it and then closes.
 */
internal fun UpdateActivity.installApkAfterCopy(apkFile: File?) {
    hideApkCopyLoading()
    apkFile?.let { file ->
        startInstallApkIntent(file)
        closeAfterApkInstallStarted()
    }
}
