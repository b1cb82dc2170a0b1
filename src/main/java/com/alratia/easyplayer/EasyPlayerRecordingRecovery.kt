/*
 * Exposes AVI recording recovery under a root directory as a JVM static method by delegating to
 * EasyRecordingFileUtil.
 */
package com.alratia.easyplayer

import java.io.File

internal object EasyPlayerRecordingRecovery {
    @JvmStatic
    fun recoverAviRecordings(root: File): List<File> {
        return EasyRecordingFileUtil.recoverAviRecordings(root)
    }
}
