/*
 * Finds update APKs for this app under the external storage paths and publishes them newest first.
 * installApk copies the first entry into cacheDir/update_apk and then installs it. installApk
 * reads apksData.value, so scanApkInfos must have delivered a list first. Both flows first prune
 * stale cached APKs. The LiveData values are posted from IO coroutines.
 */
package com.alratia.robot.ui.fragments.setting

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.StorageStatusLivedata
import com.alratia.robot.utils.ApkUpdateScanner
import com.alratia.robot.utils.FileUtil
import com.licheedev.myutils.LogPlus

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateSettingViewModel : ViewModel() {
    //是否有新版本
    val hasNewVersion = MutableLiveData<Boolean>()

    //获取存储状态
    val storageStatus = StorageStatusLivedata.get()

    //apk的全路径和apk信息
    val apksData = MutableLiveData<List<Pair<String, AppUtils.AppInfo?>>>()

    //是否正在复制apk到缓存目录
    val apkCopying = MutableLiveData<Boolean>()

    /**
     * A new File is built on each access. It points to the same directory the package-replaced
     * receiver cleans.
     */
    private val updateApkCacheDir: File
        get() = File(BaseApplication.context().cacheDir, "update_apk")

    /**
     * 扫描sd卡中比当前版本新的本应用apk文件，按版本号从高到低排列
     */
    fun scanApkInfos() {
        viewModelScope.launch(Dispatchers.IO) {
            clearInstalledCachedApks()
            val realExtSDCardPath = FileUtil.getRealExtSDCardPath(BaseApplication.context(), true)

            val apkList = mutableListOf<Pair<String, AppUtils.AppInfo?>>()
            realExtSDCardPath.forEach { parentPath ->
                LogPlus.e("父目录的==>$parentPath")
                val fileList = FileUtils.listFilesInDirWithFilter(parentPath) { file ->
                    file?.name?.endsWith(".apk", true) == true
                }

                val apkAll=fileList.map { file ->
                    LogPlus.e("apk路径==>$file")
                    file.absolutePath to ApkUpdateScanner.getApkInfo(BaseApplication.context(), file)
                }.filter {
                    LogPlus.e("apk路径==>$it,,${AppUtils.getAppPackageName()}")
                    // An entry is kept only if it is parsable, belongs to this package and has a
                    // strictly higher version. For example, with 105 installed, 106 passes and 105
                    // is dropped.
                    it.second != null && it.second!!.versionCode>AppUtils.getAppVersionCode() && it.second!!.packageName == AppUtils.getAppPackageName()
                }
                apkList.addAll(apkAll)
            }
            // Descending order puts the newest APK at index 0, which installApk relies on.
            val latestApkList = apkList.sortedByDescending { it.second?.versionCode }
            // postValue is required because this runs on Dispatchers.IO.
            hasNewVersion.postValue(latestApkList.isNotEmpty())
            apksData.postValue(latestApkList)
        }
    }

    /**
     * 安装最新apk
     */
    fun installApk() {
        // If no scan has delivered data, or the list is empty, nothing happens.
        apksData.value?.firstOrNull()?.first?.let { apkPath ->
            viewModelScope.launch(Dispatchers.IO) {
                apkCopying.postValue(true)
                clearInstalledCachedApks()
                val cachedApk = copyApkToCache(File(apkPath))
                // The flag is cleared whether or not the copy succeeded. A failure leaves only a
                // log line.
                apkCopying.postValue(false)
                if (cachedApk != null) {
                    withContext(Dispatchers.Main) {
                        // The install is started on the main thread.
                        AppUtils.installApp(cachedApk)
                    }
                }
            }
        }
    }

    /**
     * Returns null if the source is missing, cannot be parsed, the cache directory cannot be
     * created, or the copy throws. Otherwise the copy is named package_versionCode.apk and
     * overwrites any earlier copy.
     */
    private fun copyApkToCache(sourceApk: File): File? {
        if (!sourceApk.exists()) {
            return null
        }
        val context = BaseApplication.context()
        val apkInfo = ApkUpdateScanner.getApkInfo(context, sourceApk) ?: return null
        if (!updateApkCacheDir.exists() && !updateApkCacheDir.mkdirs()) {
            return null
        }
        val cachedApk = File(updateApkCacheDir, "${apkInfo.packageName}_${apkInfo.versionCode}.apk")
        return try {
            sourceApk.copyTo(cachedApk, overwrite = true)
            cachedApk
        } catch (e: Exception) {
            LogPlus.e("copy update apk failed: ${e.message}")
            null
        }
    }

    private fun clearInstalledCachedApks() {
        if (!updateApkCacheDir.exists()) {
            return
        }
        val currentPackageName = AppUtils.getAppPackageName()
        // The current version comes from AppUtils here, while the receiver reads it from
        // PackageManager.
        val currentVersionCode = AppUtils.getAppVersionCode()
        updateApkCacheDir.listFiles { file -> file?.name?.endsWith(".apk", ignoreCase = true) == true }?.forEach { file ->
            val apkInfo = AppUtils.getApkInfo(file)
            if (apkInfo == null || (apkInfo.packageName == currentPackageName && apkInfo.versionCode <= currentVersionCode)) {
                file.delete()
            }
        }
    }
}
