/*
 * Shows the app's version code and name plus the firmware versions of the attached hardware, and
 * opens UpdateActivity either straight away from the manual button or, with the auto-update
 * switch, only after a background scan finds APK or firmware files. A scan reads version data on
 * the calling thread and searches storage on IO. It then switches to Main and checks isAdded and
 * hasLaunchedUpdate again before launching. The activity result clears that flag and reloads the
 * data. onResume queries the front camera kind, and onPause cancels that query. LiveData from the
 * view model triggers rescans and the APK-copy loading dialog, and the page can show bundled
 * open-source notices and export a compliance zip.
 */
package com.alratia.robot.ui.fragments.setting

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.alratia.R
import com.alratia.T100.control.AllCameraControl
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.databinding.FragmentUpdateSettingBinding
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.ui.activitys.UpdateActivity
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.utils.ApkUpdateScanner
import com.alratia.robot.utils.DevDataGetUtil
import com.alratia.robot.utils.DialogUtils
import com.alratia.robot.utils.EthernetPreferUtil
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.HmxAppUtil
import com.alratia.robot.utils.camera.CameraPlayUtil
import com.alratia.robot.utils.cameraCheckUtil.CameraCheckHttpUtil
import com.alratia.robot.utils.singleClick
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/**
 * 软件更新页面（APK 软件更新 / 固件更新）。
 *
 * 页面展示：APK 软件版本详情 + 固件版本详情。
 *
 * 更新入口：
 * - "自动更新软件" Switch：打开后自动扫描，发现可用更新后跳转「更新」页面
 * - "软件更新" 按钮：直接跳转「更新」页面
 */
class UpdateSettingFragment : BaseBindingFragment<FragmentUpdateSettingBinding>() {
    // ── 状态 ─────────────────────────────────────────────────────────
    private var cameraKindJob: kotlinx.coroutines.Job? = null
    /**
     * Bound to the layout in onViewCreated. scanApkInfos runs at creation, on every storageStatus
     * emission and after a RESULT_OK return from UpdateActivity.
     */
    val model: UpdateSettingViewModel by viewModels()
    /** 防止重复跳转更新页（每次 resume 重置） */
    var hasLaunchedUpdate = false
    /** 防止初始化回显时触发监听器 */
    private var ignoreSwitchCallback = false
    /** APK 拷贝中 loading 弹窗（点击安装后、拷贝完成前显示） */
    private var apkCopyDialog: Dialog? = null

    /** 扫描任务协程 Job，用于取消 */
    private var scanJob: Job? = null

    /**
     * Created on first access, which must happen while the fragment is attached, because
     * requireContext throws otherwise.
     */
    private val sp by lazy { requireContext().getSharedPreferences("update_setting", Context.MODE_PRIVATE) }

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentUpdateSettingBinding =
        FragmentUpdateSettingBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before any observer below fires, so the layout's bindings see the same model those
        // observers drive.
        binding.model = model

        model.scanApkInfos()
        refreshVersionViews()

        val switchValue = HmiSharePreferenceUtils.getAutoUpdateSoftware()
        // The flag is raised only around this programmatic restore, so the listener does not save
        // the value again or start a scan because of it.
        ignoreSwitchCallback = true
        binding.swAutoUpdates.isChecked = switchValue
        ignoreSwitchCallback = false

        binding.swAutoUpdates.setOnCheckedChangeListener { _, isChecked ->
            if (ignoreSwitchCallback) return@setOnCheckedChangeListener
            // The choice is saved first. Turning the switch on starts an automatic scan, which
            // opens the update page only if something is found. Turning it off cancels a scan that
            // is still running.
            HmiSharePreferenceUtils.setAutoUpdateSoftware(isChecked)
            if (isChecked) triggerScanAndUpgrade() else scanJob?.cancel()
        }

        binding.btnSoftwareUpdate.setOnClickListener {
            // With both flags true, triggerScanAndUpgrade skips scanning and opens UpdateActivity
            // with only the current-version snapshot.
            triggerScanAndUpgrade(force = true, forceBrowseFirmware = true)
        }

        // The emitted value is ignored; any storage change just rescans for APKs.
        model.storageStatus.observe(viewLifecycleOwner) {
            model.scanApkInfos()
        }

        // Only an explicit true shows the dialog; false or null hides it.
        model.apkCopying.observe(viewLifecycleOwner) { copying ->
            if (copying == true) showApkCopyLoading() else hideApkCopyLoading()
        }

        // installApk runs in the view model, and its copy progress comes back through apkCopying
        // above.
        binding.btnAppUpdate.singleClick { model.installApk() }
        binding.btnOpenSourceCompliance.singleClick { showOpenSourceCompliance() }
    }

    private fun showOpenSourceCompliance() {
        // A detached fragment has no context, so the call does nothing.
        val context = context ?: return
        // Only the asset read is inside runCatching. A missing or unreadable notices file goes to
        // onFailure, while building the dialog happens in onSuccess.
        runCatching {
            context.assets.open(THIRD_PARTY_NOTICES_ASSET).bufferedReader().use { it.readText() }
        }.onSuccess { noticeText ->
            val horizontalPadding = (20 * resources.displayMetrics.density).toInt()
            // Padding is 20dp converted to pixels, e.g. 40px at density 2.0. The text is
            // selectable so it can be copied.
            val contentView = TextView(context).apply {
                text = noticeText
                setTextIsSelectable(true)
                setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
            }
            val scrollView = ScrollView(context).apply {
                // With fading disabled, the 4dp scrollbar stays visible outside the padding, which
                // shows that the notice text is long.
                scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
                isVerticalScrollBarEnabled = true
                isScrollbarFadingEnabled = false
                scrollBarSize = (4 * resources.displayMetrics.density).toInt()
                addView(contentView)
            }
            // The negative button starts the export. COMPLIANCE_PACKAGE_FILE_NAME is passed as the
            // suggested document name, and complianceExportLauncher does the copy.
            AlertDialog.Builder(context)
                .setTitle(R.string.openSourceSoftware)
                .setView(scrollView)
                .setNegativeButton(R.string.aaaExport) { _, _ ->
                    complianceExportLauncher.launch(COMPLIANCE_PACKAGE_FILE_NAME)
                }
                .setPositiveButton(R.string.calibration_action_close, null)
                .show()
        }.onFailure { error ->
            Log.e("UpdateSetting", "Failed to read third-party notices", error)
            // A read failure reuses the save-failed message.
            Toast.makeText(context, R.string.aaasave_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /** 显示 APK 拷贝蒙层（点击安装后调用，拷贝完成前保持显示） */
    private fun showApkCopyLoading() {
        // Prevents stacking a second dialog when apkCopying repeats true. The isAdded check comes
        // before requireContext, which would throw on a detached fragment.
        if (apkCopyDialog?.isShowing == true) return
        if (!isAdded) return
        apkCopyDialog = DialogUtils.showLoadingDialog(requireContext())
        apkCopyDialog?.show()
    }

    /** 隐藏 APK 拷贝蒙层 */
    private fun hideApkCopyLoading() {
        // Dismisses only a showing dialog but always drops the reference, so the next show builds
        // a new one.
        apkCopyDialog?.takeIf { it.isShowing }?.dismiss()
        apkCopyDialog = null
    }

    /** 刷新版本显示，并在首选网络就绪时查询前置摄像头类型 */
    override fun onResume() {
        super.onResume()
        // Versions are refreshed on every resume, even when the network check below returns early.
        refreshVersionViews()
        // Cleared so a new jump to the update page is allowed after coming back.
        hasLaunchedUpdate = false
        // Any earlier query is cancelled before a new one can start.
        cameraKindJob?.cancel()
        if (!EthernetPreferUtil.isPreferredNetworkReady()) return
        // The network generation and camera session are captured before the query. A network
        // change during the query then makes its result stale.
        val networkGeneration = EthernetPreferUtil.getPreferredNetworkGeneration()
        val sessionId = AllCameraControl.getInstance().getCameraSessionId()
        cameraKindJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                // runInterruptible lets cancellation interrupt the blocking HTTP call on the IO
                // thread.
                val cameraKind = runInterruptible(Dispatchers.IO) {
                    CameraCheckHttpUtil().queryFrontCameraKind()
                }
                // A negative kind counts as no answer. A result is applied only if the preferred
                // network is still ready and has the same generation as at the start.
                if (cameraKind >= 0 &&
                    EthernetPreferUtil.isPreferredNetworkReady() &&
                    networkGeneration == EthernetPreferUtil.getPreferredNetworkGeneration()
                ) {
                    AllCameraControl.getInstance().applyQueriedCameraKind(cameraKind, sessionId)
                }
                // The view is refreshed in both outcomes, so the camera suffix reflects whatever
                // camera info is current.
                refreshVersionViews()
            } catch (error: CancellationException) {
                // Rethrown so a cancelled query ends as cancelled instead of being logged as a
                // failure.
                throw error
            } catch (error: Exception) {
                Log.w("UpdateSetting", "Camera kind query failed", error)
                refreshVersionViews()
            }
        }
    }

    override fun onPause() {
        // Cancelled before super.onPause. Clearing the reference keeps a dead job from being
        // cancelled again.
        cameraKindJob?.cancel()
        cameraKindJob = null
        super.onPause()
    }

    override fun onDestroyView() {
        // The apkCopying observer stops with the view lifecycle, so a dialog that is still showing
        // is dismissed here.
        hideApkCopyLoading()
        super.onDestroyView()
    }

    /** 从 UpdateActivity 返回时刷新版本显示 */
    private val updateActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        hasLaunchedUpdate = false
        // The flag is cleared for any result so another launch can happen. Versions and the APK
        // list are reloaded only on RESULT_OK.
        if (result.resultCode == Activity.RESULT_OK) {
            refreshVersionViews()
            model.scanApkInfos()
        }
    }


    /** 刷新版本显示（APK 版本号 + 固件版本详情） */
    private fun refreshVersionViews() {
        // APK 版本号和版本名称：数字大字黄色
        val appNumberLabel = resources.getString(R.string.aaaversion_number)
        // Only the value part is highlighted. For example, a 9-character label with code "123"
        // gets a span from 9 to 12.
        val appNumberValue = AppUtils.getAppVersionCode().toString()
        val appNumberSpannable = SpannableStringBuilder("$appNumberLabel$appNumberValue")
        applyVersionHighlight(appNumberSpannable, appNumberLabel.length, appNumberSpannable.length)
        binding.appNumber.text = appNumberSpannable

        val appNameLabel = resources.getString(R.string.aaaversion_name)
        val appNameValue = AppUtils.getAppVersionName()
        val appNameSpannable = SpannableStringBuilder("$appNameLabel$appNameValue")
        applyVersionHighlight(appNameSpannable, appNameLabel.length, appNameSpannable.length)
        binding.appVersion.text = appNameSpannable

        // 固件版本详情：按顺序显示前缀，数字大字黄色
        val hmxVer = T100CrawlInfoLiveData.getInstance().value?.basePlateInfo?.version
        val drumVer = GatorCablelInfoLiveData.getInstance().value?.version
        val ptzVer = T100CrawlInfoLiveData.getInstance().value?.ptzInfo?.version

        // Kind defaults to 0 without crawler data. A colon is appended only when a model name
        // exists, so an empty model leaves the bare version.
        val deviceKind = T100CrawlInfoLiveData.getInstance().value?.crawlInfo?.deviceKind ?: 0
        var crawlerModel = HmxAppUtil.getCrawlerType(deviceKind) ?: ""
        if (!TextUtils.isEmpty(crawlerModel)) crawlerModel += ":"

        val cableKind = GatorCablelInfoLiveData.getInstance().value?.cableKind ?: 0
        var drumModel = HmxAppUtil.getDrumCableType(cableKind) ?: ""
        if (!TextUtils.isEmpty(drumModel)) drumModel += ":"

        var ptzModel = DevDataGetUtil.getPtzModel()
        // Here the "Unknow" match is case-sensitive, while triggerScanAndUpgrade compares ignoring
        // case.
        if (ptzModel == "Unknow") ptzModel = "" else if (!TextUtils.isEmpty(ptzModel)) ptzModel += ":"

        Log.d("updateMsg", "refreshVersionViews: $crawlerModel,$hmxVer,$drumModel,$drumVer,$ptzModel,$ptzVer")

        val segmentDrumLabel = drumModel
        // A missing version becomes the text "null" through toString and is highlighted like a
        // real version.
        val segmentDrumValue = drumVer.toString()
        val segmentCrawlerLabel = crawlerModel
        val segmentCrawlerValue = hmxVer.toString()
        val segmentPtzLabel = ptzModel
        val segmentPtzValue = ptzVer.toString()

        // The segments are joined in the order drum, crawler, PTZ with single spaces. The offsets
        // below depend on this exact layout.
        val fullText = "$segmentDrumLabel$segmentDrumValue $segmentCrawlerLabel$segmentCrawlerValue $segmentPtzLabel$segmentPtzValue"
        val spannable = SpannableStringBuilder(fullText)

        // 高亮数字部分
        val drumLabelLen = segmentDrumLabel.length
        val drumValueLen = segmentDrumValue.length
        applyVersionHighlight(spannable, drumLabelLen, drumLabelLen + drumValueLen)

        // The +1 skips the separating space. For example, drum label "D:" (2) and value "1.0" (3)
        // put the crawler label at index 6.
        val crawlerLabelStart = drumLabelLen + drumValueLen + 1
        val crawlerValueStart = crawlerLabelStart + segmentCrawlerLabel.length
        val crawlerValueEnd = crawlerValueStart + segmentCrawlerValue.length
        applyVersionHighlight(spannable, crawlerValueStart, crawlerValueEnd)

        val ptzValueStart = crawlerValueEnd + 1 + segmentPtzLabel.length
        // The PTZ value runs to the end of the text. This span is set before the append below, so
        // the camera suffix stays unhighlighted.
        applyVersionHighlight(spannable, ptzValueStart, spannable.length)
        // typeNum defaults to -1 without camera info. A name such as "C_ABC" adds " (abc)".
        val ptzName = CameraPlayUtil.getPtzName(CameraInfoLiveData.getInstance().value?.typeNum ?: -1)
        if (ptzName != null && ptzName.startsWith("C_")) {
            spannable.append(" (${ptzName.removePrefix("C_").lowercase()})")
        }

        binding.DevVersion.text = spannable
    }

    /**
     * 对 SpannableStringBuilder 中指定范围设置黄色前景色 + 1.15 倍大字号。
     */
    private fun applyVersionHighlight(spannable: SpannableStringBuilder, start: Int, end: Int) {
        // Empty or out-of-range ranges are skipped. For example, an empty label and value give
        // start == end, and no span is set.
        if (end > start && start >= 0 && end <= spannable.length) {
            spannable.setSpan(ForegroundColorSpan(Color.YELLOW), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(RelativeSizeSpan(1.15f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * 触发扫描并跳转更新页。
     *
     * @param force               true=手动触发，false=自动触发（仅发现可用更新时跳转）
     * @param forceBrowseFirmware 与 force 同为 true 时不扫描，直接跳转更新页；否则决定是否扫描固件文件
     */
    private fun triggerScanAndUpgrade(force: Boolean = false, forceBrowseFirmware: Boolean = false) {
        // Nothing happens if the fragment is detached or an update page is already open.
        if (!isAdded || hasLaunchedUpdate) return
        // An automatic trigger does not start a second scan while one is running. A forced one
        // proceeds and replaces the scanJob reference.
        if (!force && scanJob?.isActive == true) return

        // ── 主线程快照 ───────────────────────────────────────────────
        val hmxCurVersion = "${AppUtils.getAppVersionName()}(${AppUtils.getAppVersionCode()})"
        // The current versions and models are read here, before the IO coroutine starts. The
        // intent therefore carries the values as they were at trigger time, with missing ones as
        // empty strings.
        val crawlerVersion = T100CrawlInfoLiveData.getInstance().value?.basePlateInfo?.version ?: ""
        val drumVersion = GatorCablelInfoLiveData.getInstance().value?.version ?: ""
        val ptzVersion = T100CrawlInfoLiveData.getInstance().value?.ptzInfo?.version ?: ""
        val deviceKind = T100CrawlInfoLiveData.getInstance().value?.crawlInfo?.deviceKind ?: 0
        val crawlerModel = HmxAppUtil.getCrawlerType(deviceKind) ?: ""
        val cableKind = GatorCablelInfoLiveData.getInstance().value?.cableKind ?: 0
        val drumModel = HmxAppUtil.getDrumCableType(cableKind) ?: ""
        val rawPtzModel = DevDataGetUtil.getPtzModel()
        val cameraModel = if (rawPtzModel.equals("Unknow", ignoreCase = true)) "" else rawPtzModel

        if (force && forceBrowseFirmware) {
            // The flag is set before launching, so any other trigger is ignored until the result
            // callback clears it.
            hasLaunchedUpdate = true
            val intent = Intent(requireContext(), UpdateActivity::class.java).apply {
                putExtra("manualSoftwareUpdate", true)
                putExtra("refreshDataAfterOpen", true)
                putExtra("hmxCurVersion", hmxCurVersion)
                putExtra("crawlerModel", crawlerModel)
                putExtra("crawlerCurVersion", crawlerVersion)
                putExtra("drumModel", drumModel)
                putExtra("drumCurVersion", drumVersion)
                putExtra("cameraModel", cameraModel)
                putExtra("cameraCurVersion", ptzVersion)
            }
            updateActivityLauncher.launch(intent)
            return
        }

        // The scan is tied to the view lifecycle and is cancelled by turning the switch off.
        scanJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val apkCandidates = ApkUpdateScanner.findSoftwareApkCandidates(requireContext())
            // Firmware .bin files are searched only when forceBrowseFirmware is set. The switch
            // path passes false, so it looks only for APKs.
            val binFiles = if (forceBrowseFirmware) {
                ApkUpdateScanner.findAllSubModuleBinFiles(requireContext())
            } else emptyList()

            Log.d("UpdateSetting", "triggerScanAndUpgrade: apkCandidates=$apkCandidates, binCount=${binFiles.size}")

            withContext(Dispatchers.Main) {
                // Checked again on Main because the fragment may have detached, or another launch
                // may have happened, while the scan ran.
                if (!isAdded || hasLaunchedUpdate) return@withContext
                // With nothing found, the page does not open and nothing is shown.
                if (apkCandidates.hmx != null || apkCandidates.inputMethod != null || binFiles.isNotEmpty()) {
                    hasLaunchedUpdate = true
                    val intent = Intent(requireContext(), UpdateActivity::class.java).apply {
                        // On the automatic path this is false.
                        putExtra("manualSoftwareUpdate", forceBrowseFirmware)
                        apkCandidates.hmx?.let { putExtra("apkPath", it.apkPath) }
                        apkCandidates.inputMethod?.let { putExtra("inputMethodApkPath", it.apkPath) }
                        // The three lists are in the same order. Each name is the prefix, two
                        // spaces and the file name, e.g. "PTZ  fw.bin".
                        putStringArrayListExtra("binPathList", ArrayList(binFiles.map { it.binPath }))
                        putStringArrayListExtra("binNameList", ArrayList(binFiles.map { it.prefix + "  " + it.fileName }))
                        putStringArrayListExtra("binPrefixList", ArrayList(binFiles.map { it.prefix }))
                        putExtra("hmxCurVersion", hmxCurVersion)
                        putExtra("crawlerModel", crawlerModel)
                        putExtra("crawlerCurVersion", crawlerVersion)
                        putExtra("drumModel", drumModel)
                        putExtra("drumCurVersion", drumVersion)
                        putExtra("cameraModel", cameraModel)
                        putExtra("cameraCurVersion", ptzVersion)
                    }
                    updateActivityLauncher.launch(intent)
                }
            }
        }
    }

    private val complianceExportLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/zip")
    ) { uri ->
        val destination = uri ?: return@registerForActivityResult
        val appContext = context?.applicationContext ?: return@registerForActivityResult
        // The application context and the fragment lifecycleScope let the copy finish even after
        // the view is gone.
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    // A null output stream raises an error through error(), which runCatching
                    // turns into a failure result. Mode "w" writes into the chosen document.
                    appContext.assets.open(COMPLIANCE_PACKAGE_ASSET).use { input ->
                        appContext.contentResolver.openOutputStream(destination, "w")?.use { output ->
                            input.copyTo(output)
                        } ?: error("Unable to open compliance package destination")
                    }
                }
            }
            // Only a failure is logged. The user sees a toast in either case.
            result.onFailure { Log.e("UpdateSetting", "Failed to export compliance package", it) }
            Toast.makeText(
                appContext,
                if (result.isSuccess) R.string.aaasaved_successfully else R.string.aaasave_failed,
                Toast.LENGTH_SHORT,
            ).show()
        }
    }

    companion object {
        private const val COMPLIANCE_ASSET_DIR = "opensource/torbenex"
        private const val COMPLIANCE_PACKAGE_FILE_NAME = "torbenex-sdk-compliance.zip"
        /**
         * Both assets live under one directory. The export offers the package's own file name as
         * the suggested name.
         */
        private const val COMPLIANCE_PACKAGE_ASSET = "$COMPLIANCE_ASSET_DIR/$COMPLIANCE_PACKAGE_FILE_NAME"
        private const val THIRD_PARTY_NOTICES_ASSET = "$COMPLIANCE_ASSET_DIR/THIRD_PARTY_NOTICES.txt"
    }
}
