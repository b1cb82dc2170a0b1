/*
 * Detects Android by loading android.util.Log; a failed class lookup returns false.
 */
package com.garnelio.robot.reportlibrary.util

object EnvUtil {

    /**
     * 判断当前是否为Android环境
     */
    fun isAndroidEnv(): Boolean {
        return try {
            Class.forName("android.util.Log")
            true
        } catch (e: Exception) {
            false
        }
    }

}
