/*
 * Gets a StorageVolume's mount path from directory on Android 11 and later, or by calling getPath
 * reflectively before that, returning an empty string when this fails.
 */
@file:JvmName("StorageSettingViewModelKt")

package com.alratia.robot.ui.fragments.setting

import android.os.Build
import android.os.storage.StorageVolume

fun StorageVolume.getVolumePath(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        this.directory?.absolutePath ?: ""
    } else {
        try {
            val getPathMethod = this.javaClass.getMethod("getPath")
            getPathMethod.invoke(this) as String
        } catch (e: Exception) {
            ""
        }
    }
}
