/*
 * Acts as the launch gate: it decides whether the welcome screen may run at all, gets the needed
 * permissions, checks native libraries, and then hands off to one of two main screens. Control
 * runs doAfterContentView → continueAfterStartupPermissionCommand → checkPermission or
 * requestPermission → startMainAfterNativeCheck → gotoMainActivity → gotoOtherAc. On managed
 * Ethernet devices, an async USB/MTP configuration runs before the permission step, and a
 * background native library check runs before navigation. startupCheckStarted lets the hand-off
 * start only once. A native library issue found off the main thread waits in
 * pendingNativeLibraryIssue until the fragment manager can show its warning dialog.
 */
package com.alratia.robot.ui.activitys

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.core.app.ActivityCompat
import com.alratia.robot.ConstantEnum.DevMainTypeEmun
import com.alratia.robot.TWO.TwoActivity
import com.alratia.robot.base.BaseActivity
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.HmxOsdShowThread
import com.alratia.robot.helper.ProjectDatabase
import com.alratia.databinding.ActivityWelcomeBinding
import com.alratia.robot.ui.dialogs.RemindChooseDialog
import com.alratia.robot.utils.EthernetPreferUtil
import com.alratia.robot.utils.isRk3588Device
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.HmxCrashRecoveryManager
import com.alratia.robot.utils.HmxLogUtil
import com.alratia.robot.utils.HmxReportStandardUtil
import com.alratia.robot.utils.NativeLibraryStartupCheck
import com.alratia.robot.utils.UsbMtpStartupUtil
import com.alratia.robot.utils.doc_utils.Assets2DataDirUtil
import com.alratia.R
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import java.util.HashMap

class WelcomeActivity : HmxBaseActivity() {
    /**
     * Set in getLayout and read there with !! right after inflation; elsewhere it is reached only
     * through safe calls.
     */
    private var binding: ActivityWelcomeBinding? = null
    override fun getLayout(): View {
        binding = ActivityWelcomeBinding.inflate(LayoutInflater.from(this))
        return binding!!.getRoot()
    }

    override fun setLayoutId(): Int {
        return 0
    }

    /**
     * checkPermission walks this array, skipping some entries by platform; requestPermission
     * builds its own list through XXPermissions instead of reading it.
     */
    private val NEEDED_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.MANAGE_EXTERNAL_STORAGE,
        Manifest.permission.NEARBY_WIFI_DEVICES,
    )


    private var mHasPermission = false
    private var PERMISSION_REQUEST_CODE = 0

    private var database: ProjectDatabase? = null
    /**
     * Keyed by target class name, holding the last navigation time in milliseconds; gotoOtherAc
     * uses it to drop repeat starts within 2000 ms.
     */
    private val mClickTimeArr = HashMap<String, Long>()
    /**
     * Makes startMainAfterNativeCheck act once, even if more than one permission result path
     * reaches it.
     */
    private var startupCheckStarted = false
    /**
     * Written on the UI thread after the background check, and cleared just before its dialog is
     * shown.
     */
    private var pendingNativeLibraryIssue: String? = null

    /**
     * True only when both the device runs API 30 or newer and the app targets 30 or newer; for
     * example, API 33 with target 29 gives false, so the legacy read/write storage permissions
     * apply.
     */
    private val useManageExternalStorage: Boolean
        // 使用 MANAGE_EXTERNAL_STORAGE 场景
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            applicationInfo.targetSdkVersion >= Build.VERSION_CODES.R
        } else {
            false
        }


    /**
     * On refusal, super.onCreate is still called first, because an Activity that skips it throws
     * SuperNotCalledException even when finishing at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (!HmxCrashRecoveryManager.allowWelcomeEntry(this, getIntent())) {
            super.onCreate(savedInstanceState)
            HmxCrashRecoveryManager.openAndroidHome(this)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it rather than the launch intent.
        setIntent(intent)
        if (!HmxCrashRecoveryManager.allowWelcomeEntry(this, intent)) {
            HmxCrashRecoveryManager.openAndroidHome(this)
            finish()
        }
    }

    override fun doAfterContentView() {
        // Repeats the entry check, so a refused launch that reaches this point does not start the
        // permission flow.
        if (!HmxCrashRecoveryManager.allowWelcomeEntry(this, getIntent())) return
        super.doAfterContentView()
        // The frame commit callback may arrive after the screen has closed, hence the hop to the
        // UI thread and the finishing/destroyed check before changing translucency.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            binding?.root?.let { root ->
                root.viewTreeObserver.registerFrameCommitCallback {
                    runOnUiThread {
                        if (isFinishing.not() && isDestroyed.not()) {
                            // Once the first frame is committed, the window is made opaque again.
                            setTranslucent(false)
                        }
                    }
                }
            }
        }
        // Devices that are not managed Ethernet skip the USB/MTP configuration and go straight to
        // permissions.
        if (!EthernetPreferUtil.isManagedEthernetDevice()) {
            continueAfterStartupPermissionCommand()
            return
        }
        // The result may come on another thread; a failure is only logged, and both outcomes
        // continue into the same permission flow.
        UsbMtpStartupUtil.configureAsync(packageName) { success ->
            runOnUiThread {
                if (isFinishing.not() && isDestroyed.not()) {
                    if (!success) {
                        Log.w(BaseActivity.TAG, "RK3588 启动权限指令执行失败，回退到原有权限申请流程")
                    }
                    continueAfterStartupPermissionCommand()
                }
            }
        }
    }

    private fun continueAfterStartupPermissionCommand() {
        // 检查权限，如果没有权限，则请求权限
        if (!checkPermission()) {
            //没有权限，则请求
            requestPermission()
        } else {
            startMainAfterNativeCheck()
        }
    }

    /**
     * 检测必要权限
     *
     * @return 是否已获得全部必要权限
     */
    private fun checkPermission(): Boolean {
        // Returns false at the first entry not held; entries below are then not examined.
        for (neededPermission in NEEDED_PERMISSIONS) {
            // NEARBY_WIFI_DEVICES is listed but never checked here.
            if (neededPermission == Manifest.permission.NEARBY_WIFI_DEVICES){
                continue
            }
            if (useManageExternalStorage &&
                (neededPermission == Manifest.permission.READ_EXTERNAL_STORAGE || neededPermission == Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                // target >= 30 时仅检查 MANAGE_EXTERNAL_STORAGE 权限
                continue
            }

            // All-files access is special access, so it is read through
            // Environment.isExternalStorageManager rather than checkSelfPermission; on the legacy
            // path it is skipped. Example: API 34 with target 34 skips READ/WRITE and checks only
            // this one.
            if (neededPermission == Manifest.permission.MANAGE_EXTERNAL_STORAGE) {
                if (useManageExternalStorage && !Environment.isExternalStorageManager()) {
                    return false
                }
                continue
            }

            if (ActivityCompat.checkSelfPermission(this, neededPermission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        // Beyond the runtime permissions, write-settings and install-unknown-apps access must also
        // be held, or the whole check fails.
        return Settings.System.canWrite(this)
                && packageManager.canRequestPackageInstalls()
    }

    private fun requestPermission() {
        // Location, write-settings and install-packages are always requested; the storage
        // permissions depend on useManageExternalStorage.
        val request = XXPermissions.with(this)
            .permission(PermissionLists.getAccessFineLocationPermission())
            .permission(PermissionLists.getAccessCoarseLocationPermission())
            .permission(PermissionLists.getWriteSettingsPermission())
            .permission(PermissionLists.getRequestInstallPackagesPermission())
        if (useManageExternalStorage) {
            request.permission(PermissionLists.getManageExternalStoragePermission())
        } else {
            request
                .permission(PermissionLists.getReadExternalStoragePermission())
                .permission(PermissionLists.getWriteExternalStoragePermission())
        }
        // An empty denied list still goes through checkPermission, since that check also covers
        // access this request does not ask for. Any shortfall shows the refusal dialog.
        request.request { _, deniedList ->
            // 权限申请结果回调
            if (deniedList.isEmpty() && checkPermission()) {
                startMainAfterNativeCheck()
                return@request
            }
            showAlterDialog(
                getString(R.string.aaaWelcomeactivity_accessfails),
                getString(R.string.aaaRefusePermission),
                1
            )
        }
    }

    /**
     * Handles only results whose request code equals PERMISSION_REQUEST_CODE (0). An empty
     * grantResults, as from a cancelled request, passes the loop and falls through to
     * checkPermission.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) { // 判断是否有获取到全部的权限
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) { // 没有获取到足够的权限
                    mHasPermission = false
                    showAlterDialog(
                        getString(R.string.aaaWelcomeactivity_accessfails),
                        getString(R.string.aaaRefusePermission),
                        1
                    )
                    return
                }
            } // 获取到了全部的权限
            if (checkPermission()) {
                mHasPermission = true
                startMainAfterNativeCheck()
                return
            }
            mHasPermission = false
            showAlterDialog(
                getString(R.string.aaaWelcomeactivity_accessfails),
                getString(R.string.aaaRefusePermission),
                1
            )
        }
    }

    /**
     * Cancel always closes this screen, while sure closes it only when type is 1; every call shown
     * passes 1, so both buttons exit.
     */
    private fun showAlterDialog(tilie: String, messge: String, type: Int) {
        val instance = RemindChooseDialog.getInstance(tilie, messge)
        instance.setOnCancelSureListener(object : OnCancelSureListener {
            override fun cancel() {
                finish()
            }

            override fun sure(`object`: Any?) {
                if (type == 1) {
                    finish()
                }
            }
        })
        FragmentUtil.showDialogFragment(
            this.getSupportFragmentManager(),
            instance,
            "WifiListDialog"
        )
    }

    /**
     * Later calls return at once, so navigation or the native check starts once per activity
     * instance.
     */
    private fun startMainAfterNativeCheck() {
        if (startupCheckStarted) {
            return
        }
        startupCheckStarted = true
        if (!EthernetPreferUtil.isManagedEthernetDevice()) {
            gotoMainActivity()
            return
        }
        // The native check runs on a plain thread; an exception is logged and treated as no issue,
        // so navigation still proceeds.
        Thread {
            val issue = try {
                NativeLibraryStartupCheck.check(applicationInfo)
            } catch (e: Exception) {
                Log.e(BaseActivity.TAG, "Native library startup check failed", e)
                null
            }
            runOnUiThread {
                // The screen may have closed while the check ran, so the result is dropped.
                if (isFinishing || isDestroyed) {
                    return@runOnUiThread
                }
                if (issue == null) {
                    gotoMainActivity()
                } else {
                    pendingNativeLibraryIssue = issue
                    showNativeLibraryWarningIfReady()
                }
            }
        }.start()
    }

    /**
     * Retries a warning that was deferred because fragment state was saved when the check
     * finished.
     */
    override fun onPostResume() {
        super.onPostResume()
        showNativeLibraryWarningIfReady()
    }

    private fun showNativeLibraryWarningIfReady() {
        val issue = pendingNativeLibraryIssue ?: return
        // Showing a dialog fragment after state is saved would throw IllegalStateException, so the
        // issue stays pending until onPostResume.
        if (isFinishing || isDestroyed || supportFragmentManager.isStateSaved) {
            return
        }
        // A warning already on screen is not shown a second time.
        if (supportFragmentManager.findFragmentByTag("NativeLibraryWarning") != null) {
            return
        }
        val instance = RemindChooseDialog.getInstance(
            getString(R.string.native_library_warning_title),
            getString(R.string.native_library_warning_message, issue),
            getString(R.string.native_library_warning_continue),
            getString(R.string.native_library_warning_exit)
        )
        // Not cancelable, so the user must choose continue, which goes to the main screen, or
        // exit, which finishes.
        instance.isCancelable = false
        instance.setOnCancelSureListener(object : OnCancelSureListener {
            override fun cancel() {
                finish()
            }

            override fun sure(`object`: Any?) {
                gotoMainActivity()
            }
        })
        // Cleared before show, so a later onPostResume does not build a second dialog.
        pendingNativeLibraryIssue = null
        instance.show(supportFragmentManager, "NativeLibraryWarning")
    }

    private fun gotoMainActivity() {
        HmxLogUtil.getInstance().startLogThread()
        // The asset copy runs on the executor alongside navigation and is not awaited. If either
        // file is missing, both are copied.
        BaseApplication.MAIN_EXECUTOR.execute {
            if (!Assets2DataDirUtil.isAllAssetsFileExistInDir(context(), arrayOf(HmxReportStandardUtil.hmxReportStandard_Normal_DefectFile,
                    HmxReportStandardUtil.hmxReportStandard_Normal_HeadFile),
                    HmxReportStandardUtil.hmxReportStandardFilePath)) {
                Assets2DataDirUtil.copy(context(), HmxReportStandardUtil.hmxReportStandardFilePath,
                    HmxReportStandardUtil.hmxReportStandard_Normal_DefectFile)
                Assets2DataDirUtil.copy(context(), HmxReportStandardUtil.hmxReportStandardFilePath,
                    HmxReportStandardUtil.hmxReportStandard_Normal_HeadFile)
            }
        }
        // devCctv opens HmxNewMainActivity; any other saved type, including none, opens
        // TwoActivity.
        if (HmiSharePreferenceUtils.getLastCableDevType() == DevMainTypeEmun.devCctv) {
            gotoOtherAc(this, HmxNewMainActivity::class.java)
        } else {
            gotoOtherAc(this, TwoActivity::class.java)
        }
    }

    private fun gotoOtherAc(
        activity: WelcomeActivity,
        clazz: Class<out HmxBaseActivity>
    ) {
        // The database instance is fetched off the main thread, then all view and navigation work
        // hops back to the UI thread.
        Thread {
            try {
                activity.database = ProjectDatabase.getInstance(activity)
                activity.runOnUiThread {
                    BaseApplication.context().setOsdShowThread(HmxOsdShowThread())
                    HmiUipAppConstants.setRECORD_PATH()

                    // Example: a second call 1500 ms after the first returns without starting
                    // anything, while one 2500 ms later proceeds and records the new time.
                    val lastClickTime = mClickTimeArr[clazz.name]
                    if (lastClickTime != null && System.currentTimeMillis() - lastClickTime < 2000) {
                        return@runOnUiThread // Multi-click prevention (2 seconds)
                    }
                    mClickTimeArr[clazz.name] = System.currentTimeMillis()

                    val intent = Intent(activity, clazz)
                    // The pinned transition needs all three conditions: HmxNewMainActivity as
                    // target, API 31 or newer, and isRk3588Device returning true.
                    val usePinnedTransition = clazz == HmxNewMainActivity::class.java &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                            isRk3588Device()
                    if (clazz == HmxNewMainActivity::class.java) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    }
                    if (usePinnedTransition) {
                        // The next activity reports back through this receiver; only then is this one closed.
                        intent.putExtra(
                            "nsp3ct_welcome_transition_receiver",
                            object : ResultReceiver(Handler(Looper.getMainLooper())) {
                                // Any result code closes this screen without animation, provided
                                // it is still alive.
                                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                                    if (!activity.isFinishing && !activity.isDestroyed) {
                                        activity.finish()
                                        activity.overridePendingTransition(0, 0)
                                    }
                                }
                            }
                        )
                    }
                    activity.startActivity(intent)
                    // Without the receiver, this screen closes right after startActivity.
                    if (!usePinnedTransition) {
                        activity.finish()
                    }
                    // Removes the transition animation for HmxNewMainActivity in both the pinned
                    // and the direct case.
                    if (clazz == HmxNewMainActivity::class.java) {
                        activity.overridePendingTransition(0, 0)
                    }
                }
            } catch (e: Exception) {
                // A failure only logs; the welcome screen stays open with no navigation.
                e.printStackTrace()
                Log.e(BaseActivity.TAG, "Database init or navigation failed: " + e.message)
            }
        }.start()
    }
}
