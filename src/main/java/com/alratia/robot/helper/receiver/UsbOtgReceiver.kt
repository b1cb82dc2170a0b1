/*
 * Reacts to USB attach and detach broadcasts and to storage mount and unmount broadcasts by
 * publishing a storage-present flag to StorageStatusLivedata and driving helper utilities. On
 * attach it may schedule an auto-upgrade scan and publishes true twice more after delays. On
 * detach it cancels pending blank-folder cleanups. On mount it resumes the volume for
 * ApkUpdateScanner and starts blank-folder cleanup, through UsbBlankFolderCleaner's Android
 * request on RK3588 devices or a delayed coroutine otherwise. On unmount or eject it invalidates
 * and pauses the volume.
 */
package com.alratia.robot.helper.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.Looper
import com.alratia.robot.model.StorageStatusLivedata
import com.alratia.robot.utils.ApkUpdateScanner
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.UpdateAutoScanEntry
import com.alratia.robot.utils.UsbBlankFolderCleaner
import com.alratia.robot.utils.isRk3588Device
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UsbOtgReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val deviceName = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)

        // The external SD path cache is refreshed for every broadcast except an eject on an RK3588
        // device.
        if (!isRk3588Device() || action != Intent.ACTION_MEDIA_EJECT) {
            FileUtil.refreshExtSDCardPathCacheAsync(context.applicationContext)
        }
        when (action) {
            UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                val device: UsbDevice? = deviceName
                LogPlus.e("USB设备已插入: ${device?.deviceName}")

                if (HmiSharePreferenceUtils.getAutoUpdateSoftware()) {
                    // The scan runs on the main thread 3000 ms after attach, and only when
                    // automatic software update is enabled in preferences.
                    Handler(Looper.getMainLooper()).postDelayed({
                        UpdateAutoScanEntry.tryScanAndUpgrade(context.applicationContext, "USB_MOUNTED")
                    }, 3000)
                }

                LogPlus.e("Insert ${deviceName?.deviceName}")

                // The flag is set to true at once and again at 1500 ms and 3000 ms after attach,
                // so observers receive the value again at those times.
                StorageStatusLivedata.get().value = true
                // 延迟后再次更新存储状态
                Handler(Looper.getMainLooper()).postDelayed({
                    StorageStatusLivedata.get().value = true
                }, 1500)
                Handler(Looper.getMainLooper()).postDelayed({
                    StorageStatusLivedata.get().value = true
                }, 3000)
            }
            UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                val device: UsbDevice? = deviceName
                LogPlus.e("USB设备已拔出: ${device?.deviceName}")
                UsbBlankFolderCleaner.cancelPendingCleanups()
                StorageStatusLivedata.get().value = false
            }
            Intent.ACTION_MEDIA_MOUNTED -> {
                // A missing data URI gives an empty path, which is still passed to the scanner and
                // the cleaner.
                val path = intent.data?.path ?: ""
                ApkUpdateScanner.resumeVolume(path)
                LogPlus.w("存储设备已挂载 (TF/U盘): $path")
                StorageStatusLivedata.get().value = true

                if (isRk3588Device()) {
                    UsbBlankFolderCleaner.invalidateVolume(path)
                    UsbBlankFolderCleaner.requestAndroidCleanup(
                        context = context,
                        target = UsbBlankFolderCleaner.captureTarget(path),
                        reason = "MEDIA_MOUNTED",
                        3000L
                    )
                } else {
                    cleanupBlankUsbFolders(context.applicationContext)
                }
            }
            Intent.ACTION_MEDIA_UNMOUNTED,
            Intent.ACTION_MEDIA_EJECT -> {
                UsbBlankFolderCleaner.invalidateVolume(intent.data?.path)
                // Pausing is skipped when the intent has no path, but invalidateVolume above still
                // receives the null.
                intent.data?.path?.let { ApkUpdateScanner.pauseVolume(it) }
                LogPlus.e("存储设备已卸载/移除")
                StorageStatusLivedata.get().value = false
            }
        }
    }

    private fun cleanupBlankUsbFolders(context: Context) {
        // Runs off the main thread in a new IO scope and waits 3000 ms before cleaning, the same
        // delay the RK3588 branch passes.
        CoroutineScope(Dispatchers.IO).launch {
            delay(3000)
            val deleteCount = UsbBlankFolderCleaner.cleanupMountedUsb(context)
            LogPlus.w("U盘系统空白目录清理完成: deleteCount=$deleteCount")
        }
    }
}
