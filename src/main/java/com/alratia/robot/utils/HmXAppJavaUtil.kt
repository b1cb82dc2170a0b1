/*
 * Locks the screen to a fixed rotation through system settings. Auto-rotation is turned off first.
 * The setting is then read again, and USER_ROTATION is written only if auto-rotation now reads
 * off, so a failed disable leaves the rotation unchanged. Both blocks swallow every Throwable, and
 * a null context does nothing.
 */
package com.alratia.robot.utils

import android.content.Context
import android.provider.Settings
import kotlin.jvm.JvmStatic

object HmXAppJavaUtil {
    //关闭自动旋转并设置屏幕方向
    @JvmStatic
    fun setScreenRotation(context: Context?, rotation: Int) {
        if (context == null) {
            return
        }
        val cr = context.contentResolver
        try {
            val autoRotate =
                Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0)
            if (autoRotate != 0) {
                Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0)
            }
        } catch (e: Throwable) {
        }
        try {
            val autoRotate =
                Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0)
            if (autoRotate == 0) {
                Settings.System.putInt(cr, Settings.System.USER_ROTATION, rotation)
            }
        } catch (e: Throwable) {
        }
    }
}
