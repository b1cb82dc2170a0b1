/*
 * Scans attached USB storage for software upgrade APKs and, when any is found, opens
 * UpdateActivity with their paths. tryScanAndUpgrade checks the auto-update preference, the
 * launched flag and the running scan job. It then runs ApkUpdateScanner on the IO dispatcher and
 * switches to Main to start the activity. hasLaunchedUpdate stays true after a launch, so later
 * calls do nothing until resetLaunchedFlag clears it.
 */
package com.alratia.robot.utils

import android.content.Context
import android.content.Intent
import android.util.Log
import com.alratia.robot.ui.activitys.UpdateActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 扫描 U 盘中的软件升级包，发现后启动更新界面。
 */
object UpdateAutoScanEntry {
    private const val TAG = "UpdateAutoScanEntry"

    /**
     * Set only when an activity is actually started; a scan that finds nothing leaves it false, so
     * the next trigger can rescan.
     */
    @Volatile
    private var hasLaunchedUpdate = false

    @Volatile
    private var scanJob: Job? = null

    fun tryScanAndUpgrade(
        context: Context,
        reason: String,
        force: Boolean = true,
    ) {
        val autoUpgrade = HmiSharePreferenceUtils.getAutoUpdateSoftware()
        Log.d(TAG, "tryScanAndUpgrade: force=$force, enabled=$autoUpgrade, active=${scanJob?.isActive}, launched=$hasLaunchedUpdate")

        // force defaults to true, so only callers passing force=false are bound by the auto-update
        // setting.
        if (!force && !autoUpgrade) return
        if (hasLaunchedUpdate) return
        if (scanJob?.isActive == true) return

        scanJob =
            CoroutineScope(Dispatchers.IO).launch {
                val apkCandidates = ApkUpdateScanner.findSoftwareApkCandidates(context)
                Log.d(TAG, "tryScanAndUpgrade apk candidates: $apkCandidates")

                // The activity is started on the main thread; FLAG_ACTIVITY_NEW_TASK lets it start
                // from a non-Activity context such as the application.
                withContext(Dispatchers.Main) {
                    if (apkCandidates.hmx != null || apkCandidates.inputMethod != null) {
                        hasLaunchedUpdate = true
                        val intent =
                            Intent(context, UpdateActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                apkCandidates.hmx?.let { putExtra("apkPath", it.apkPath) }
                                apkCandidates.inputMethod?.let { putExtra("inputMethodApkPath", it.apkPath) }
                                putExtra("manualSoftwareUpdate", false)
                                putExtra("reason", reason)
                            }
                        context.startActivity(intent)
                    }
                }
            }
    }

    fun resetLaunchedFlag() {
        hasLaunchedUpdate = false
    }
}
