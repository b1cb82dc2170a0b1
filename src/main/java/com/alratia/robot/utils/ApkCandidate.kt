/*
 * Holds one APK file found on disk with its package, version, size and modification time.
 */
package com.alratia.robot.utils

data class ApkCandidate(
    val apkPath: String,
    val fileName: String,
    val packageName: String,
    val versionName: String,
    val versionCode: Long,
    val fileSize: Long,
    val lastModified: Long,
)
