/*
 * Decides from a file name which kind of software APK a file is, and whether an input method APK
 * is newer than the installed one.
 */
package com.alratia.robot.utils

object ApkUpdatePolicy {
    const val HMX_FILE_NAME_PREFIX = "Android_NSP3CT_HMX_Suite"
    const val INPUT_METHOD_FILE_NAME_KEYWORD = "VelneNor"

    /**
     * Non-.apk names give null; the HMX prefix match is case-sensitive and checked first, so it
     * wins over the case-insensitive keyword match.
     */
    fun classifyFileName(fileName: String): SoftwareApkType? {
        if (!fileName.endsWith(".apk", ignoreCase = true)) return null

        if (fileName.startsWith(HMX_FILE_NAME_PREFIX)) return SoftwareApkType.HMX
        if (fileName.contains(INPUT_METHOD_FILE_NAME_KEYWORD, ignoreCase = true)) {
            return SoftwareApkType.INPUT_METHOD
        }
        return null
    }

    /**
     * A missing installed version always offers; e.g. APK 12 against installed 12 gives false, 13
     * gives true.
     */
    fun shouldOfferInputMethod(apkVersionCode: Long, installedVersionCode: Long?): Boolean {
        return installedVersionCode == null || apkVersionCode > installedVersionCode
    }
}
