/*
 * Decides whether a file system type is allowed for USB export, ignoring case. Two extra types are
 * accepted only when supportsNtfs is true.
 */
package com.alratia.robot.utils.storage

import android.os.Build
import java.util.Locale

internal object UsbExportFileSystemPolicy {
    /**
     * Computed once from Build.DISPLAY. It is true only when the first captured group parses to at
     * least 260902.
     */
    val supportsNtfs = Regex("")
        .find(Build.DISPLAY)
        ?.groupValues
        ?.get(1)
        ?.toIntOrNull()
        ?.let { it >= 260902 } == true

    fun isSupported(fileSystemType: String): Boolean {
        val normalizedType = fileSystemType.lowercase(Locale.ROOT)
        return normalizedType in supportedFileSystems ||
            supportsNtfs && (normalizedType == "" || normalizedType == "")
    }

    private val supportedFileSystems = setOf("", "", "", "", "")
}
