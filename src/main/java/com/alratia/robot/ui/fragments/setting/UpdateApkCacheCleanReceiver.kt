/*
 * On ACTION_MY_PACKAGE_REPLACED, scans cacheDir/update_apk and deletes APKs that no longer serve
 * as updates. Any other action returns at once. The deletion rule is the same as
 * clearInstalledCachedApks in UpdateSettingViewModel.
 */
package com.alratia.robot.ui.fragments.setting

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.blankj.utilcode.util.AppUtils

import java.io.File

/**
 * 应用自身升级后清理 update_apk 缓存，删除无法解析的安装包以及当前包名且版本不高于当前已安装版本的安装包。
 */
class UpdateApkCacheCleanReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent makes the action null, which is unequal to the expected action, so the
        // receiver returns.
        if (intent?.action != Intent.ACTION_MY_PACKAGE_REPLACED) {
            return
        }
        clearInstalledCachedApks(context)
    }

    private fun clearInstalledCachedApks(context: Context) {
        val updateDir = File(context.cacheDir, "update_apk")
        if (!updateDir.exists()) {
            return
        }
        val currentVersionCode = getCurrentVersionCode(context)
        // Names are matched on .apk regardless of case. If listFiles returns null, nothing is
        // deleted.
        updateDir.listFiles { file -> file?.name?.endsWith(".apk", ignoreCase = true) == true }?.forEach { file ->
            val apkInfo = AppUtils.getApkInfo(file)
            // An unparsable file is removed. For example, with version 105 installed, this
            // package's APK at 105 or lower is deleted, 106 is kept, and any parsable APK of
            // another package is kept.
            if (apkInfo == null || (apkInfo.packageName == context.packageName && apkInfo.versionCode <= currentVersionCode)) {
                file.delete()
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun getCurrentVersionCode(context: Context): Long {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // From API 28 the long version code is used, and older releases widen the int versionCode.
        // This way the comparison with AppUtils.getApkInfo versions is done as Long.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
    }
}
