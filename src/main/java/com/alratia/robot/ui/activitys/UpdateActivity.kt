/*
 * Shows a dialog-style screen that lists app APKs and device firmware files, and installs the one
 * the user picks. Candidate paths come either from intent extras or from a background
 * ApkUpdateScanner scan. buildUpdateGroups turns them into UpdateGroup and UpdateOption records,
 * and renderUpdateGroups rebuilds the RadioGroup from them, mapping generated view ids back to
 * options through optionByRadioId. An APK is copied into the cache and handed to the system
 * installer. A firmware upgrade runs as one coroutine job: confirm dialog, authorization and
 * upgrade-mode trigger, FirmwareUpgradeClient transfer with progress, then a restart prompt.
 * isFirmwareUpgradeRunning and activeFirmwareTriggerGroup lock the UI during that job and let
 * every exit path, onDestroy included, undo the trigger and release forced authorization.
 */
package com.alratia.robot.ui.activitys

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.protocolForGatorCable.GatorCableControlHelper
import com.alratia.T100.datas.CableT1Info
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfo
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.databinding.ActivityUpdateBinding
import com.alratia.robot.ConstantEnum.DevArgConstant
import com.alratia.robot.base.BaseActivity
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.ApkUpdateScanner
import com.alratia.robot.utils.DevDataGetUtil
import com.alratia.robot.utils.DialogUtils
import com.alratia.robot.utils.Drc300ShutdownCoordinator
import com.alratia.robot.utils.FirmwareUpgradeClient
import com.alratia.robot.utils.FirmwareUpgradeException
import com.alratia.robot.utils.FirmwareUpgradeTarget
import com.alratia.robot.utils.FirmwareUpgradeTransport
import com.alratia.robot.utils.HmxAppUtil
import com.alratia.robot.utils.UpdateAutoScanEntry
import com.alratia.robot.utils.toast
import com.blankj.utilcode.util.AppUtils
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Builds the observer for the top-level crawler wait. It ignores updates until triggered is set,
 * so the current value that observeForever replays on registration does not count as a reply. The
 * first later update unregisters the observer through observerRef and resumes with true. The
 * cont.isActive check stops a second resume.
 */
private fun createCrawlerObserver(
    triggered: Ref.BooleanRef,
    cont: CancellableContinuation<Boolean>,
    observerRef: Ref.ObjectRef<Observer<T100CrawlInfo?>>,
): Observer<T100CrawlInfo?> {
    return Observer<T100CrawlInfo?> {
        if (triggered.element && cont.isActive) {
            T100CrawlInfoLiveData.getInstance().removeObserver(observerRef.element)
            cont.resume(true)
        }
    }
}

/**
 * Builds the T100 cable observer for the top-level cable wait. On the first update after the
 * trigger it removes both cable observers, not just itself, so a later gator update cannot resume
 * the continuation again.
 */
private fun UpdateActivity.createT1CableObserver(
    triggered: Ref.BooleanRef,
    cont: CancellableContinuation<Boolean>,
    t1Observer: Ref.ObjectRef<Observer<CableT1Info?>>,
    gatorObserver: Ref.ObjectRef<Observer<CableT1Info?>>,
): Observer<CableT1Info?> {
    return Observer<CableT1Info?> {
        if (triggered.element && cont.isActive) {
            removeCableReplyObservers(t1Observer.element, gatorObserver.element)
            cont.resume(true)
        }
    }
}

/**
 * Same contract as the T100 cable observer, but it listens to the gator cable LiveData. Whichever
 * of the two sources fires first after the trigger wins and unregisters both.
 */
private fun UpdateActivity.createGatorCableObserver(
    triggered: Ref.BooleanRef,
    cont: CancellableContinuation<Boolean>,
    t1Observer: Ref.ObjectRef<Observer<CableT1Info?>>,
    gatorObserver: Ref.ObjectRef<Observer<CableT1Info?>>,
): Observer<CableT1Info?> {
    return Observer<CableT1Info?> {
        if (triggered.element && cont.isActive) {
            removeCableReplyObservers(t1Observer.element, gatorObserver.element)
            cont.resume(true)
        }
    }
}

// Observes both cable sources, runs the trigger and resumes once a reply arrives after it.
suspend fun UpdateActivity.waitCableReplyAfterTrigger(trigger: () -> Unit): Boolean =
    withContext(Dispatchers.Main) {
        // Each observer needs a reference to itself and to its sibling before either exists, so
        // they are built into Ref holders that are filled in afterwards. Both are registered
        // before trigger() runs, so a reply cannot arrive between sending and registering. There
        // is no timeout: the wait lasts until a reply, a cancellation or a trigger exception.
        suspendCancellableCoroutine<Boolean> { continuation ->
            val triggered = Ref.BooleanRef()
            val t1Observer = Ref.ObjectRef<Observer<CableT1Info?>>()
            val gatorObserver = Ref.ObjectRef<Observer<CableT1Info?>>()
            t1Observer.element = createT1CableObserver(triggered, continuation, t1Observer, gatorObserver)
            gatorObserver.element = createGatorCableObserver(triggered, continuation, t1Observer, gatorObserver)
            T100CablelInfoLiveData.getInstance().observeForever(t1Observer.element)
            GatorCablelInfoLiveData.getInstance().observeForever(gatorObserver.element)
            continuation.invokeOnCancellation {
                removeCableReplyObservers(t1Observer.element, gatorObserver.element)
            }
            // triggered becomes true only after trigger() returns. If trigger() throws, both
            // observers are removed and the exception reaches the caller instead of leaving the
            // coroutine suspended.
            try {
                trigger()
                triggered.element = true
            } catch (e: Exception) {
                removeCableReplyObservers(t1Observer.element, gatorObserver.element)
                continuation.resumeWithException(e)
            }
        }
    }

// Observes crawler info, runs the trigger and resumes once a reply arrives after it.
suspend fun waitCrawlerReplyAfterTrigger(trigger: () -> Unit): Boolean =
    withContext(Dispatchers.Main) {
        // Crawler counterpart of the cable wait: one observer on T100CrawlInfoLiveData. It is
        // removed on cancellation, on a trigger exception, or by itself on the first update after
        // the trigger. Inside UpdateActivity, the private member of the same name takes precedence
        // over this top-level function.
        suspendCancellableCoroutine<Boolean> { continuation ->
            val triggered = Ref.BooleanRef()
            val observer = Ref.ObjectRef<Observer<T100CrawlInfo?>>()
            observer.element = createCrawlerObserver(triggered, continuation, observer)
            T100CrawlInfoLiveData.getInstance().observeForever(observer.element)
            continuation.invokeOnCancellation {
                T100CrawlInfoLiveData.getInstance().removeObserver(observer.element)
            }
            try {
                trigger()
                triggered.element = true
            } catch (e: Exception) {
                T100CrawlInfoLiveData.getInstance().removeObserver(observer.element)
                continuation.resumeWithException(e)
            }
        }
    }

/**
 * Lists update candidates and drives the install or firmware upgrade for the chosen one. Apart
 * from the IO scan and the APK copy, state here is changed on the main thread through
 * lifecycleScope.
 */
class UpdateActivity : HmxBaseActivity() {

    /**
     * Firmware families. Each maps to one bin category name from ApkUpdateScanner, one device data
     * source and one FirmwareUpgradeTarget.
     */
    private enum class BinGroupType {
        CRAWLER,
        DRUM,
        CAMERA
    }

    /**
     * APK options go to the package installer; BIN options go to startFirmwareUpgrade.
     */
    private enum class OptionType {
        APK,
        BIN
    }

    /**
     * One selectable row. For BIN rows, compatible and currentVersion are computed from intent
     * extras when the list is built and decide the row's category; startFirmwareUpgrade re-checks
     * against live device data. Because this is a data class, equality is what lets a selection
     * survive a re-render.
     */
    private data class UpdateOption(
        val type: OptionType,
        val title: String,
        val path: String,
        val binGroupType: BinGroupType? = null,
        val compatible: Boolean = true,
        val currentVersion: String = ""
    )

    /**
     * expanded is mutable, and renderUpdateGroups reuses the same objects held in availableGroups,
     * so a collapsed group stays collapsed after the display rules change. A null binGroupType
     * marks an APK group, which is drawn without categories.
     */
    private data class UpdateGroup(
        val title: String,
        val options: List<UpdateOption>,
        var expanded: Boolean = true,
        val binGroupType: BinGroupType? = null
    )

    /**
     * A labelled subset of one firmware group's options, built fresh by buildFirmwareCategories on
     * every render.
     */
    private data class FirmwareCategory(
        val labelRes: Int,
        val options: List<UpdateOption>
    )

    internal var binding: ActivityUpdateBinding? = null

    /**
     * Background scan started by refreshUpdateData. A new scan cancels the previous one, and
     * onDestroy cancels it too.
     */
    private var refreshJob: Job? = null
    private var apkCopyDialog: Dialog? = null
    /**
     * When false, the bin lists in the intent are ignored and the display-rules button is hidden.
     */
    private var isManualSoftwareUpdate: Boolean = false
    /**
     * True for the whole firmware job, from before the confirm dialog until the job's finally
     * block. While it is set, radio changes and the display-rules popup are ignored.
     */
    private var isFirmwareUpgradeRunning: Boolean = false
    /**
     * Checked with isActive to refuse a second upgrade and to block the cancel button.
     */
    private var firmwareUpgradeJob: Job? = null
    private var firmwareDisplayRulesPopup: PopupWindow? = null
    /**
     * Both rules are loaded from and saved to shared preferences. They add the lower-or-same and
     * the other/unknown categories to firmware groups.
     */
    private var showLowerVersions: Boolean = false
    private var showOtherVersions: Boolean = false
    /**
     * The family whose upgrade trigger was sent and not yet cleared. A non-null value means
     * clearFirmwareUpgradeControlState still has to undo the trigger and release forced
     * authorization.
     */
    private var activeFirmwareTriggerGroup: BinGroupType? = null

    /**
     * Radio ids come from View.generateViewId and change on every render. This map is cleared and
     * refilled with each rebuild and is the only way back from a checked id to its option.
     */
    private val optionByRadioId = mutableMapOf<Int, UpdateOption>()
    private var selectedOption: UpdateOption? = null
    /**
     * Source of truth for renderUpdateGroups; only initUpdateGroups replaces it.
     */
    private var availableGroups: List<UpdateGroup> = emptyList()
    /**
     * Upper bound, in milliseconds, for the first device reply after an upgrade trigger. Running
     * out of time is not treated as an error.
     */
    private val triggerUpgradeReplyTimeoutMs = 5_000L


    /**
     * Stores the binding before returning its root. Every later UI access goes through binding?.,
     * so a null binding is tolerated.
     */
    override fun getLayout(): View {
        return ActivityUpdateBinding.inflate(LayoutInflater.from(this)).also {
            binding = it
        }.root
    }

    /**
     * Reads the launch extras, then either starts a scan or builds the list straight from the
     * extras, and wires the install and cancel buttons. The bin name and prefix lists are read by
     * the index of the path list; a missing or blank entry falls back to a value derived from the
     * file name.
     */
    override fun doAfterContentView() {
        super.doAfterContentView()
        setFinishOnTouchOutside(false)
        val apkPath = intent.getStringExtra(EXTRA_APK_PATH).orEmpty()
        val inputMethodApkPath = intent.getStringExtra(EXTRA_INPUT_METHOD_APK_PATH).orEmpty()
        isManualSoftwareUpdate =
            intent.getBooleanExtra(EXTRA_MANUAL_SOFTWARE_UPDATE, false)
        val refreshDataAfterOpen = intent.getBooleanExtra(EXTRA_REFRESH_DATA_AFTER_OPEN, false)
        loadFirmwareDisplayRules()
        binding?.btnFirmwareDisplayRules?.visibility = if (isManualSoftwareUpdate) View.VISIBLE else View.GONE
        binding?.btnFirmwareDisplayRules?.setOnClickListener { showFirmwareDisplayRules(it) }
        val binPaths = if (isManualSoftwareUpdate) {
            intent.getStringArrayListExtra(EXTRA_BIN_PATH_LIST).orEmpty()
        } else {
            emptyList()
        }
        val binNames = if (isManualSoftwareUpdate) {
            intent.getStringArrayListExtra(EXTRA_BIN_NAME_LIST).orEmpty()
        } else {
            emptyList()
        }
        val binPrefixes = if (isManualSoftwareUpdate) {
            intent.getStringArrayListExtra(EXTRA_BIN_PREFIX_LIST).orEmpty()
        } else {
            emptyList()
        }
        Log.d(
            BaseActivity.TAG,
            "doAfterContentViewUpdate: apk=$apkPath, inputMethodApk=$inputMethodApkPath, manual=$isManualSoftwareUpdate, binCount=${binPaths.size}"
        )
        // With refreshDataAfterOpen set, the list shows a placeholder until refreshUpdateData
        // finishes on IO and calls initUpdateGroups on the main thread.
        if (refreshDataAfterOpen) {
            binding?.tvTitle?.text = getString(R.string.softwareUpdate)
            showRefreshingState()
            refreshUpdateData(isManualSoftwareUpdate)
        } else {
            initUpdateGroups(apkPath, inputMethodApkPath, binPaths, binNames, binPrefixes)
        }
        // Dispatches on the current selection. An APK path is installed, a BIN option starts the
        // firmware flow, and no selection shows the under-development toast.
        binding?.btnInstall?.setOnClickListener {
            val selected = selectedOption
            when (selected?.type) {
                OptionType.APK -> {
                    installApk(selected?.path.orEmpty())
                }

                OptionType.BIN -> {
                    selected?.let { startFirmwareUpgrade(it) }
                }

                else -> {
                    toast(R.string.update_under_development, 2)
                }
            }
        }
        // Finishing is refused while a firmware job is active, because onDestroy would cancel the
        // job partway through.
        binding?.btnCancel?.setOnClickListener {
            if (firmwareUpgradeJob?.isActive == true) {
                toast(R.string.updatingAndWait, 2)
                return@setOnClickListener
            }
            finish()
        }
    }

    /**
     * Entry point used both when the screen opens and after a scan; it swaps the group list and
     * rebuilds the views.
     */
    fun initUpdateGroups(
        apkPath: String,
        inputMethodApkPath: String,
        binPaths: List<String>,
        binNames: List<String>,
        binPrefixes: List<String>
    ) {
        availableGroups = buildUpdateGroups(apkPath, inputMethodApkPath, binPaths, binNames, binPrefixes)
        renderUpdateGroups()
    }

    /**
     * The change listener is removed before views are cleared and reattached after rows are added,
     * so building rows fires no selection changes. The previous selection is restored by
     * data-class equality, because its old radio id no longer exists. With nothing to select, the
     * screen shows the no-update text and disables install.
     */
    private fun renderUpdateGroups() {
        val previousSelection = selectedOption
        optionByRadioId.clear()
        selectedOption = null
        binding?.rgDevList?.setOnCheckedChangeListener(null)
        binding?.rgDevList?.removeAllViews()
        availableGroups.forEach { group ->
            addGroupView(group)
        }
        binding?.rgDevList?.setOnCheckedChangeListener { _, checkedId ->
            updateSelectedOption(checkedId)
        }
        // mutableMapOf keeps insertion order, so the fallback is the first visible row in display
        // order. Rows in collapsed groups are GONE and are skipped.
        val selectedId = optionByRadioId.entries.firstOrNull { it.value == previousSelection }?.key
            ?: optionByRadioId.keys.firstOrNull { binding?.rgDevList?.findViewById<RadioButton>(it)?.visibility == View.VISIBLE }
        if (selectedId != null) {
            binding?.rgDevList?.check(selectedId)
            updateSelectedOption(selectedId)
            setInstallButtonEnabled(true)
        } else {
            binding?.tvInfo?.setText(R.string.noNeedUpdate)
            binding?.progressUpdate?.visibility = View.GONE
            updateForceUpgradeVisibility(null)
            setInstallButtonEnabled(false)
        }
    }

    /**
     * Placeholder shown during a scan. The list and the id map are emptied so no stale option can
     * be installed, and the progress bar spins indeterminately.
     */
    private fun showRefreshingState() {
        optionByRadioId.clear()
        selectedOption = null
        binding?.rgDevList?.setOnCheckedChangeListener(null)
        binding?.rgDevList?.removeAllViews()
        binding?.rgDevList?.addView(createMessageView(getString(R.string.checkUpdating)))
        binding?.tvInfo?.text = getString(R.string.checkUpdating)
        binding?.progressUpdate?.isIndeterminate = true
        binding?.progressUpdate?.visibility = View.VISIBLE
        updateForceUpgradeVisibility(null)
        setInstallButtonEnabled(false)
    }

    /**
     * Same reset as the refreshing state, but with a static no-update message and the progress bar
     * hidden.
     */
    private fun showEmptyState() {
        optionByRadioId.clear()
        selectedOption = null
        binding?.rgDevList?.setOnCheckedChangeListener(null)
        binding?.rgDevList?.removeAllViews()
        binding?.rgDevList?.addView(createMessageView(getString(R.string.noNeedUpdate)))
        binding?.tvInfo?.text = getString(R.string.noNeedUpdate)
        binding?.progressUpdate?.isIndeterminate = false
        binding?.progressUpdate?.visibility = View.GONE
        updateForceUpgradeVisibility(null)
        setInstallButtonEnabled(false)
    }

    /**
     * A plain text row inside the RadioGroup; it has no entry in optionByRadioId and cannot be
     * selected.
     */
    private fun createMessageView(message: String): TextView {
        return TextView(this).apply {
            text = message
            setTextColor(resources.getColor(R.color.white))
            textSize = 14f
            setPadding(0, dp(8), 0, dp(8))
        }
    }

    /**
     * Scans on Dispatchers.IO with ApkUpdateScanner, then rebuilds the list on the main thread.
     * Names and prefixes are passed empty, so titles are file names and categories come from the
     * names. The job belongs to lifecycleScope, so its result is dropped if the activity is
     * destroyed.
     */
    private fun refreshUpdateData(isManualSoftwareUpdate: Boolean) {
        refreshJob?.cancel()
        refreshJob = lifecycleScope.launch(Dispatchers.IO) {
            val candidates = ApkUpdateScanner.findSoftwareUpdateCandidates(
                applicationContext,
                isManualSoftwareUpdate
            )
            val apkCandidates = candidates.apks
            val binPaths = candidates.bins
            Log.d(
                BaseActivity.TAG,
                "refreshUpdateData: apk=${apkCandidates.hmx}, inputMethodApk=${apkCandidates.inputMethod}, manual=$isManualSoftwareUpdate, binCount=${binPaths.size}"
            )
            withContext(Dispatchers.Main) {
                initUpdateGroups(
                    apkCandidates.hmx?.apkPath.orEmpty(),
                    apkCandidates.inputMethod?.apkPath.orEmpty(),
                    binPaths.map { it.binPath },
                    emptyList(),
                    emptyList()
                )
            }
        }
    }

    /**
     * Builds groups in a fixed order: HMX APK, input-method APK, then crawler, drum and camera
     * firmware. A blank APK path adds no group. A name list shorter than the path list falls back
     * to file names for the remaining paths. Each bin file lands in at most one firmware group,
     * because getBinGroupType gives each file one category; files with an unknown category appear
     * in none.
     */
    private fun buildUpdateGroups(
        apkPath: String,
        inputMethodApkPath: String,
        binPaths: List<String>,
        binNames: List<String>,
        binPrefixes: List<String>
    ): MutableList<UpdateGroup> {
        val groups = mutableListOf<UpdateGroup>()
        if (apkPath.isNotBlank()) {
            // Prefers the version passed by the caller; otherwise it shows this app's own version
            // as name(code), e.g. "1.4.0(140)".
            val version = intent.getStringExtra(EXTRA_HMX_CUR_VERSION).orEmpty()
                .ifBlank { "${AppUtils.getAppVersionName()}(${AppUtils.getAppVersionCode()})" }
            groups.add(
                UpdateGroup(
                    formatGroupTitle("HMX", "", version, 1),
                    listOf(UpdateOption(OptionType.APK, File(apkPath).name, apkPath))
                )
            )
        }
        if (inputMethodApkPath.isNotBlank()) {
            groups.add(
                UpdateGroup(
                    formatGroupTitle(getString(R.string.update_input_method), "", "", 1),
                    listOf(UpdateOption(OptionType.APK, File(inputMethodApkPath).name, inputMethodApkPath))
                )
            )
        }
        val binItems = binPaths.mapIndexed { index, path ->
            val title = binNames.getOrNull(index)?.ifBlank { null } ?: File(path).name
            val prefix = binPrefixes.getOrNull(index)?.ifBlank { null }
                ?: inferBinPrefix(title, path)
            BinFileItem(path = path, title = title, prefix = prefix)
        }
        // The model and version extras feed the group title and each option's compatible and
        // currentVersion fields. With an empty model no file can be compatible, so every file in
        // the group falls into the other category.
        addBinGroup(
            groups = groups,
            label = getString(R.string.paXingQi),
            model = intent.getStringExtra(EXTRA_CRAWLER_MODEL).orEmpty(),
            version = intent.getStringExtra(EXTRA_CRAWLER_CUR_VERSION).orEmpty(),
            binItems = binItems,
            groupType = BinGroupType.CRAWLER
        )
        addBinGroup(
            groups = groups,
            label = getString(R.string.aaaCableDrum),
            model = intent.getStringExtra(EXTRA_DRUM_MODEL).orEmpty(),
            version = intent.getStringExtra(EXTRA_DRUM_CUR_VERSION).orEmpty(),
            binItems = binItems,
            groupType = BinGroupType.DRUM
        )
        addBinGroup(
            groups = groups,
            label = getString(R.string.update_camera),
            model = intent.getStringExtra(EXTRA_CAMERA_MODEL).orEmpty(),
            version = intent.getStringExtra(EXTRA_CAMERA_CUR_VERSION).orEmpty(),
            binItems = binItems,
            groupType = BinGroupType.CAMERA
        )
        return groups
    }

    /**
     * Filters the shared bin list down to one family and turns the matches into options; if
     * nothing matches, no group is added. The count in this title is the raw match count, and
     * addGroupView replaces it with the visible count.
     */
    private fun addBinGroup(
        groups: MutableList<UpdateGroup>,
        label: String,
        model: String,
        version: String,
        binItems: List<BinFileItem>,
        groupType: BinGroupType
    ) {
        val options = binItems
            .filter { getBinGroupType(it.prefix, it.title, it.path) == groupType }
            .map {
                UpdateOption(
                    type = OptionType.BIN,
                    title = it.title,
                    path = it.path,
                    binGroupType = groupType,
                    compatible = isFirmwareCompatible(it.path, model),
                    currentVersion = version
                )
            }
        if (options.isEmpty()) {
            return
        }
        groups.add(UpdateGroup(formatGroupTitle(label, model, version, options.size), options, binGroupType = groupType))
    }

    /**
     * Adds a clickable group title and its rows to the RadioGroup. Each Triple holds a header
     * view, its radio buttons and a closure that applies the group's expanded flag to them.
     * Clicking the title flips expanded and reruns every closure through refreshGroupState. An APK
     * group gets one Triple whose closure only toggles its buttons, so the title itself stays
     * visible. A firmware group gets an indented sub-header and rows for each category.
     */
    private fun addGroupView(group: UpdateGroup) {
        val optionViews = mutableListOf<RadioButton>()
        val categoryViews = mutableListOf<Triple<TextView, List<RadioButton>, () -> Unit>>()
        val titleColor = resources.getColor(R.color.aaaBgBase)
        val categoryColor = resources.getColor(R.color.firmware_category_title)
        val optionColor = resources.getColor(R.color.white)
        val categories = if (group.binGroupType == null) {
            emptyList()
        } else {
            buildFirmwareCategories(group.options)
        }
        // For firmware groups, the shown count is what the categories hold, which can be below
        // options.size or zero. For example, with only older files and showLowerVersions off, the
        // title ends in (0).
        val optionCount = if (group.binGroupType == null) {
            group.options.size
        } else {
            categories.sumOf { it.options.size }
        }
        val titleView = TextView(this).apply {
            setTextColor(titleColor)
            typeface = Typeface.DEFAULT_BOLD
            textSize = 15f
            compoundDrawablePadding = dp(6)
            setPadding(0, dp(16), 0, dp(6))
            setOnClickListener {
                group.expanded = !group.expanded
                refreshGroupState(this, group, optionCount, categoryViews)
            }
        }
        binding?.rgDevList?.addView(titleView)
        if (group.binGroupType == null) {
            group.options.forEach { option ->
                optionViews.add(addOption(color = optionColor, option = option, marginDp = 24))
            }
            categoryViews.add(
                Triple(
                    titleView,
                    optionViews
                ) {
                    optionViews.forEach { it.visibility = if (group.expanded) View.VISIBLE else View.GONE }
                }
            )
        } else {
            categories.forEach { category ->
                val categoryOptions = category.options
                val categoryTitleView = TextView(this).apply {
                    text = "${getString(category.labelRes)} (${categoryOptions.size})"
                    setTextColor(categoryColor)
                    textSize = 14f
                    minHeight = dp(48)
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    layoutParams = RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginStart = dp(24)
                    }
                }
                binding?.rgDevList?.addView(categoryTitleView)
                val categoryOptionViews = mutableListOf<RadioButton>()
                categoryOptions.forEach { option ->
                    categoryOptionViews.add(addOption(color = optionColor, option = option, marginDp = 48))
                }
                categoryViews.add(
                    Triple(
                        categoryTitleView,
                        categoryOptionViews
                    ) {
                        categoryTitleView.visibility = if (group.expanded) View.VISIBLE else View.GONE
                        categoryOptionViews.forEach {
                            it.visibility = if (group.expanded) View.VISIBLE else View.GONE
                        }
                    }
                )
            }
        }
        refreshGroupState(titleView, group, optionCount, categoryViews)
    }

    /**
     * Rewrites the title count, swaps the arrow icon, and reapplies visibility to every
     * header-and-rows set in the group.
     */
    private fun refreshGroupState(
        titleView: TextView,
        group: UpdateGroup,
        optionCount: Int,
        options: List<Triple<TextView, List<RadioButton>, () -> Unit>>
    ) {
        titleView.text = updateGroupTitleCount(group.title, optionCount)
        titleView.setCompoundDrawablesWithIntrinsicBounds(
            if (group.expanded) R.drawable.ic_update_arrow_down else R.drawable.ic_update_arrow_right,
            0,
            0,
            0
        )
        options.forEach { (_, _, update) -> update() }
    }

    /**
     * Creates a radio row with a freshly generated id and registers it in optionByRadioId before
     * adding it to the list. BIN rows always show the file name rather than the option title.
     */
    private fun addOption(color: Int, option: UpdateOption, marginDp: Int): RadioButton {
        val optionView = RadioButton(this).apply {
            id = View.generateViewId()
            text = if (option.type == OptionType.BIN) File(option.path).name else option.title
            setButtonDrawable(R.drawable.custom_checkbox_selector)
            buttonTintList = ContextCompat.getColorStateList(this@UpdateActivity, R.color.folder_selector)
            compoundDrawablePadding = dp(8)
            setTextColor(color)
            textSize = 14f
            setPadding(0, dp(4), 0, dp(4))
            layoutParams = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dp(marginDp)
            }
        }
        optionByRadioId[optionView.id] = option
        binding?.rgDevList?.addView(optionView)
        return optionView
    }

    /**
     * Sorts a firmware group against the device version. An incompatible model, an unparseable
     * version or a different major version goes to other; a strictly higher version goes to newer;
     * equal or lower goes to older. Only the single highest newer file is listed. Example with
     * current 1.2.0 and compatible files 1.3.0, 1.2.5, 1.2.0, 1.1.0 and 2.0.0: newest shows 1.3.0,
     * older holds 1.2.0 and 1.1.0, other holds 2.0.0, and 1.2.5 appears nowhere.
     */
    private fun buildFirmwareCategories(options: List<UpdateOption>): List<FirmwareCategory> {
        val compatibleNewer = mutableListOf<UpdateOption>()
        val compatibleOlder = mutableListOf<UpdateOption>()
        val otherOptions = mutableListOf<UpdateOption>()
        options.forEach { option ->
            val relation = firmwareVersionRelation(option.path, option.currentVersion)
            when {
                !option.compatible || relation == null -> otherOptions.add(option)
                relation > 0 -> compatibleNewer.add(option)
                else -> compatibleOlder.add(option)
            }
        }
        val newestVersion = compatibleNewer.maxWithOrNull { left, right ->
            compareFirmwareVersions(left.path, right.path)
        }
        val categories = mutableListOf<FirmwareCategory>()
        if (newestVersion != null) {
            categories.add(FirmwareCategory(R.string.versionNew, listOf(newestVersion)))
        }
        if (showLowerVersions && compatibleOlder.isNotEmpty()) {
            categories.add(FirmwareCategory(R.string.firmware_show_lower, compatibleOlder))
        }
        if (showOtherVersions && otherOptions.isNotEmpty()) {
            categories.add(FirmwareCategory(R.string.firmware_show_other, otherOptions))
        }
        return categories
    }

    /**
     * Replaces the count after the last " (" with the new one. For example, "HMX  1.0(5) (1)" with
     * 3 becomes "HMX  1.0(5) (3)", because "1.0(5)" has no space before its parenthesis. A title
     * without " (" just gets the count appended.
     */
    private fun updateGroupTitleCount(title: String, count: Int): String {
        val separatorIndex = title.lastIndexOf(" (")
        val baseTitle = if (separatorIndex >= 0) title.substring(0, separatorIndex) else title
        return "$baseTitle ($count)"
    }

    /**
     * Both rules default to false, so without saved preferences each group shows only the newest
     * compatible firmware.
     */
    private fun loadFirmwareDisplayRules() {
        val preferences = BaseApplication.getSharedPreferences()
        showLowerVersions = preferences.getBoolean(PREF_FIRMWARE_SHOW_LOWER, false)
        showOtherVersions = preferences.getBoolean(PREF_FIRMWARE_SHOW_OTHER, false)
    }

    /**
     * apply() writes in the background. The fields already hold the new values, so re-rendering
     * does not wait for the write.
     */
    private fun saveFirmwareDisplayRules() {
        BaseApplication.getSharedPreferences().edit()
            .putBoolean(PREF_FIRMWARE_SHOW_LOWER, showLowerVersions)
            .putBoolean(PREF_FIRMWARE_SHOW_OTHER, showOtherVersions)
            .apply()
    }

    /**
     * A second tap on the button dismisses the open popup instead of stacking another, and nothing
     * opens while an upgrade runs. A checkbox change that matches the current field is ignored;
     * any other change saves the rule and re-renders the list at once.
     */
    private fun showFirmwareDisplayRules(anchor: View) {
        if (isFirmwareUpgradeRunning) {
            return
        }
        val popup = firmwareDisplayRulesPopup
        if (popup?.isShowing == true) {
            popup.dismiss()
            return
        }
        val popupView = layoutInflater.inflate(R.layout.popup_firmware_display_rules, null)
        val lowerCheckBox = popupView.findViewById<CheckBox>(R.id.cbShowLowerFirmware)
        val otherCheckBox = popupView.findViewById<CheckBox>(R.id.cbShowOtherFirmware)
        lowerCheckBox.isChecked = showLowerVersions
        otherCheckBox.isChecked = showOtherVersions
        val popupWidth = dp(360)
        val newPopup = PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ContextCompat.getDrawable(this@UpdateActivity, R.drawable.bg_firmware_display_rules_popup))
            isOutsideTouchable = true
            elevation = dp(8).toFloat()
            // Clears the field only when it still points to this popup, so dismissing an old popup
            // cannot wipe a newer popup's reference.
            setOnDismissListener {
                if (firmwareDisplayRulesPopup === this) {
                    firmwareDisplayRulesPopup = null
                }
            }
        }
        firmwareDisplayRulesPopup = newPopup
        lowerCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (showLowerVersions == isChecked) {
                return@setOnCheckedChangeListener
            }
            showLowerVersions = isChecked
            saveFirmwareDisplayRules()
            renderUpdateGroups()
        }
        otherCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (showOtherVersions == isChecked) {
                return@setOnCheckedChangeListener
            }
            showOtherVersions = isChecked
            saveFirmwareDisplayRules()
            renderUpdateGroups()
        }
        // An x offset of anchor.width minus the popup width lines up the two right edges. For
        // example, a 120px button and a 720px popup give an offset of -600.
        newPopup.showAsDropDown(anchor, anchor.width - popupWidth, dp(6))
    }

    /**
     * Rounds to the nearest pixel. At density 1.5, 6dp is 9.0 + 0.5, which gives 9; 5dp is 7.5 +
     * 0.5, which gives 8.
     */
    private fun dp(value: Int): Int {
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Ignored during an upgrade so the running job keeps its option, and ignored for ids not in
     * the map. The progress bar is reset to 0 of 100 and shown only for BIN rows.
     */
    private fun updateSelectedOption(checkedId: Int) {
        if (isFirmwareUpgradeRunning) {
            return
        }
        val option = optionByRadioId[checkedId] ?: return
        selectedOption = option
        binding?.tvInfo?.text = File(option.path).name
        binding?.progressUpdate?.isIndeterminate = false
        binding?.progressUpdate?.max = 100
        binding?.progressUpdate?.progress = 0
        binding?.progressUpdate?.visibility = if (option.type == OptionType.BIN) View.VISIBLE else View.GONE
        updateForceUpgradeVisibility(option)
        setInstallButtonEnabled(true)
    }

    /**
     * Runs one firmware upgrade for the chosen option. The device's current version and model are
     * read from live LiveData at click time, not from the intent, so they can differ from the
     * values that sorted the list. The target and the file are checked before anything is sent to
     * a device. The launched job owns the UI lock: it sets the running flag at the start, and its
     * finally block clears the trigger and the flag.
     */
    private fun startFirmwareUpgrade(option: UpdateOption) {
        if (firmwareUpgradeJob?.isActive == true) {
            toast(R.string.updatingAndWait, 2)
            return
        }
        // The camera version comes from the crawler data's ptzInfo. The drum version reads only
        // the gator cable data. An unknown device kind is passed as 0 to the model lookups.
        val currentVersion = when (option.binGroupType) {
            BinGroupType.CRAWLER -> T100CrawlInfoLiveData.getInstance().value?.basePlateInfo?.version
            BinGroupType.DRUM -> GatorCablelInfoLiveData.getInstance().value?.version
            BinGroupType.CAMERA -> T100CrawlInfoLiveData.getInstance().value?.ptzInfo?.version
            null -> null
        }.orEmpty()
        val currentModel = when (option.binGroupType) {
            BinGroupType.CRAWLER -> HmxAppUtil.getCrawlerType(
                T100CrawlInfoLiveData.getInstance().value?.crawlInfo?.deviceKind ?: 0
            )
            BinGroupType.DRUM -> HmxAppUtil.getDrumCableType(
                GatorCablelInfoLiveData.getInstance().value?.cableKind ?: 0
            )
            BinGroupType.CAMERA -> DevDataGetUtil.getPtzModel()
            null -> ""
        }.orEmpty()
        // Force mode is needed unless the file names exactly one model equal to the device's and
        // has the same major version with a strictly higher version. With model DRC300 at 1.2.0, a
        // DRC300 file at 1.3.0 runs normally; at 1.2.0 (relation 0), at 2.0.0 (relation null) or
        // with an unparseable version, force is needed. The ?.let keeps null as null, and null !=
        // false is true.
        val needForce = !isFirmwareCompatible(option.path, currentModel) ||
                firmwareVersionRelation(option.path, currentVersion)?.let { it <= 0 } != false
        val firmwareTarget = buildFirmwareTarget(option)
        if (firmwareTarget == null) {
            toast(R.string.update_unknown_firmware_target, 3)
            return
        }
        val binFile = File(option.path)
        if (!binFile.exists() || !binFile.isFile) {
            toast(R.string.update_firmware_file_not_found, 3)
            return
        }
        firmwareUpgradeJob = lifecycleScope.launch {
            var shouldShowRestartPrompt = false
            try {
                setFirmwareUpgradeRunning(true)
                binding?.progressUpdate?.isIndeterminate = false
                binding?.progressUpdate?.max = 100
                binding?.progressUpdate?.progress = 0
                binding?.tvInfo?.text = getString(
                    R.string.update_prepare_firmware_upgrade,
                    firmwareTarget.displayName
                )
                try {
                    // Declining the dialog restores the file-name text and leaves through the
                    // finally block, which unlocks the UI without a restart prompt.
                    if (!confirmFirmwareUpgrade(option, currentModel, currentVersion, needForce)) {
                        binding?.tvInfo?.text = File(option.path).name
                        return@launch
                    }
                    prepareFirmwareUpgrade(option, firmwareTarget, needForce)
                    // The normal path waits another 2 s after the trigger step before
                    // transferring; the force path already paused inside
                    // prepareForceFirmwareUpgrade.
                    if (!needForce) {
                        delay(2000)
                    }
                    // Undoes the trigger and releases forced authorization before the transfer.
                    // The second call in finally then returns at once, because
                    // activeFirmwareTriggerGroup is already null.
                    clearFirmwareUpgradeControlState()
                    // The progress callback may run on any thread; runOnUiThread moves the percent
                    // and the message onto the UI thread.
                    FirmwareUpgradeClient.upgrade(binFile, firmwareTarget) { progress ->
                        runOnUiThread {
                            binding?.progressUpdate?.progress = progress.percent
                            binding?.tvInfo?.text = progress.message
                        }
                    }
                    binding?.progressUpdate?.progress = 100
                    binding?.tvInfo?.text = getString(
                        R.string.update_firmware_upgrade_complete,
                        firmwareTarget.displayName
                    )
                    toast(R.string.update_firmware_upgrade_success, 1)
                    setResult(Activity.RESULT_OK)
                    shouldShowRestartPrompt = true
                } catch (e: CancellationException) {
                    throw e
                } catch (e: FirmwareUpgradeException) {
                    Log.e(BaseActivity.TAG, "startFirmwareUpgrade: protocol failed", e)
                    binding?.tvInfo?.text = getString(
                        R.string.update_firmware_upgrade_failed_detail,
                        firmwareTarget.displayName,
                        e.message.orEmpty()
                    )
                    toast(R.string.update_firmware_upgrade_failed, 3)
                } catch (e: Exception) {
                    Log.e(BaseActivity.TAG, "startFirmwareUpgrade: failed", e)
                    binding?.tvInfo?.text = getString(
                        R.string.update_firmware_upgrade_exception_detail,
                        firmwareTarget.displayName,
                        e.message.orEmpty()
                    )
                    toast(R.string.update_firmware_upgrade_failed, 3)
                }
            } finally {
                clearFirmwareUpgradeControlState()
                setFirmwareUpgradeRunning(false)
            }
            // Runs after the finally block, so the running flag is already false and the trigger
            // cleanup has already happened.
            if (shouldShowRestartPrompt) {
                showFirmwareRestartPrompt(option.binGroupType)
            }
        }
    }

    /**
     * Turns the dialog into a restart prompt. The list, force checkbox and progress bar are
     * hidden, and the install button is repurposed. Crawler and camera upgrades offer restart now
     * or later; a drum upgrade shows a manual-restart message whose OK button finishes. The
     * install click listener is replaced here, so it no longer installs the selection.
     */
    private fun showFirmwareRestartPrompt(binGroupType: BinGroupType?) {
        val viewBinding = binding ?: return
        val canRestart = binGroupType == BinGroupType.CRAWLER || binGroupType == BinGroupType.CAMERA
        viewBinding.tvTitle.setText(R.string.update_firmware_upgrade_success)
        viewBinding.tvInfo.setText(
            if (canRestart) R.string.firmware_restart_prompt else R.string.firmware_restart_manual
        )
        viewBinding.updateOptionsScroll.visibility = View.GONE
        viewBinding.cbForceFirmwareUpgrade.visibility = View.GONE
        viewBinding.progressUpdate.visibility = View.GONE
        viewBinding.btnCancel.visibility = if (canRestart) View.VISIBLE else View.GONE
        viewBinding.btnCancel.setText(R.string.firmware_restart_later)
        viewBinding.btnInstall.setText(if (canRestart) R.string.firmware_restart_now else R.string.ok)
        setInstallButtonEnabled(true)
        viewBinding.btnInstall.setOnClickListener {
            if (canRestart) {
                restartFirmwareDevices()
            } else {
                finish()
            }
        }
    }

    /**
     * Power-cycles only when every gate passes. Drc300ShutdownCoordinator reports no shutdown in
     * progress, the cable connection state equals 102, cable info exists and is online,
     * checkIpAuthor accepts the cable's control IP, and GatorCableControlHelper reports
     * enableConnectState. Any failed check shows the unavailable toast and changes nothing.
     */
    private fun restartFirmwareDevices() {
        val cableControl = AllCableControlHelper.getInstance()
        val cableInfo = GatorCablelInfoLiveData.getInstance().value
        val authorized = !Drc300ShutdownCoordinator.isShutdownInProgress &&
                cableControl.mConnectInitLiveData.value == 102 &&
                cableInfo != null && cableInfo.cableOnline &&
                com.alratia.robot.utils.AppUtils.checkIpAuthor(cableInfo.controlIp) &&
                GatorCableControlHelper.getInstance().enableConnectState()
        if (!authorized) {
            toast(R.string.firmware_restart_unavailable, 2)
            return
        }

        setInstallButtonEnabled(false)
        setCancelButtonEnabled(false)
        binding?.tvInfo?.setText(R.string.firmware_restarting)
        // Both buttons stay disabled during the power cycle. powerCycleFirmwareDevices runs under
        // NonCancellable, so destroying the activity does not stop it partway. finish() follows
        // only on success; a failure restores the buttons and shows the unavailable message.
        lifecycleScope.launch {
            try {
                withContext(NonCancellable) {
                    powerCycleFirmwareDevices(cableControl)
                }
                finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(BaseActivity.TAG, "firmware power cycle failed", e)
                binding?.tvInfo?.setText(R.string.firmware_restart_unavailable)
                toast(R.string.firmware_restart_unavailable, 3)
                setInstallButtonEnabled(true)
                setCancelButtonEnabled(true)
            }
        }
    }

    /**
     * A firmware version comes only from the file name, through ApkUpdateScanner.getBinVersion.
     */
    private fun firmwareVersion(path: String): String {
        return ApkUpdateScanner.getBinVersion(File(path).name)
    }

    private fun parseFirmwareVersion(value: String): List<Int>? {
        val version = value.trim().removePrefix("V").removePrefix("v")
        if (!Regex("""\d+\.\d+\.\d+""").matches(version)) {
            return null
        }
        val parts = mutableListOf<Int>()
        version.split('.').forEach { part ->
            val number = part.toIntOrNull() ?: return null
            parts.add(number)
        }
        return parts
    }

    /**
     * Orders two files by version, counting an unparseable first file as lower and an unparseable
     * second file as higher. Both parsed lists have three parts, so indexing stays in range.
     * Example: 1.3.0 against 1.2.5 is decided as positive by the second part.
     */
    private fun compareFirmwareVersions(firstPath: String, secondPath: String): Int {
        val first = parseFirmwareVersion(firmwareVersion(firstPath)) ?: return -1
        val second = parseFirmwareVersion(firmwareVersion(secondPath)) ?: return 1
        for (index in first.indices) {
            val result = first[index].compareTo(second[index])
            if (result != 0) {
                return result
            }
        }
        return 0
    }

    /**
     * Compares a file's version with the device's. It returns null when either is unparseable or
     * the major numbers differ; otherwise it returns the sign of the first differing part. Against
     * 1.2.0: 1.2.3 is positive, 1.2.0 is 0, 1.1.9 is negative, and 2.0.0 is null.
     */
    private fun firmwareVersionRelation(path: String, currentVersion: String): Int? {
        val firmware = parseFirmwareVersion(firmwareVersion(path)) ?: return null
        val current = parseFirmwareVersion(currentVersion) ?: return null
        if (firmware[0] != current[0]) {
            return null
        }
        for (index in firmware.indices) {
            val result = firmware[index].compareTo(current[index])
            if (result != 0) {
                return result
            }
        }
        return 0
    }

    /**
     * Suspends until the user answers: true only from the confirm button, false from cancel or any
     * other dismissal. Confirm resumes before it dismisses, so the dismiss listener then finds the
     * continuation inactive and does not resume again. When force is needed, the risk text and the
     * force checkbox appear, and confirm stays disabled at half opacity until the box is ticked.
     * Cancelling the coroutine dismisses the dialog on the UI thread.
     */
    private suspend fun confirmFirmwareUpgrade(
        option: UpdateOption,
        currentModel: String,
        currentVersion: String,
        needForce: Boolean
    ): Boolean = suspendCancellableCoroutine { continuation ->
        val dialog = Dialog(this)
        val view = layoutInflater.inflate(R.layout.dialog_firmware_confirm, null)
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val message = view.findViewById<TextView>(R.id.firmwareMessage)
        val forceCheckBox = view.findViewById<CheckBox>(R.id.firmwareForce)
        val confirmButton = view.findViewById<TextView>(R.id.firmwareConfirm)
        val cancelButton = view.findViewById<TextView>(R.id.firmwareCancel)
        // Blank values are shown as "?", so the message template always receives three values plus
        // the file name.
        val model = currentModel.ifBlank { "?" }
        val current = currentVersion.ifBlank { "?" }
        val target = firmwareVersion(option.path).ifBlank { "?" }
        message.text = getString(
            R.string.firmware_confirm_versions,
            model,
            current,
            target,
            File(option.path).name
        ) + if (needForce) "\n\n${getString(R.string.firmware_version_risk)}" else ""
        forceCheckBox.visibility = if (needForce) View.VISIBLE else View.GONE
        confirmButton.isEnabled = !needForce
        confirmButton.alpha = if (needForce) 0.5f else 1f
        forceCheckBox.setOnCheckedChangeListener { _, isChecked ->
            confirmButton.isEnabled = !needForce || isChecked
            confirmButton.alpha = if (confirmButton.isEnabled) 1f else 0.5f
        }
        confirmButton.setOnClickListener {
            if (!needForce || forceCheckBox.isChecked) {
                if (continuation.isActive) {
                    continuation.resume(true)
                }
                dialog.dismiss()
            }
        }
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setOnDismissListener {
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }
        dialog.setCanceledOnTouchOutside(false)
        continuation.invokeOnCancellation {
            runOnUiThread {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }
        dialog.show()
        // The window is sized after show() to min(460dp, screen width minus 32dp). At density 2 on
        // a 720px-wide screen that is min(920, 656) = 656px.
        dialog.window?.setLayout(
            dp(460).coerceAtMost(resources.displayMetrics.widthPixels - dp(32)),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Normal path. It requests forced authorization, waits 1 s and requires permission, releasing
     * authorization in finally whether or not the check throws. Then it sends the trigger and
     * waits up to triggerUpgradeReplyTimeoutMs for a reply; a missing reply is logged and shown,
     * but the upgrade continues. A FirmwareUpgradeException from the check aborts the job before
     * any trigger is sent.
     */
    private suspend fun prepareFirmwareUpgrade(
        option: UpdateOption,
        target: FirmwareUpgradeTarget,
        needForce: Boolean
    ) {
        if (needForce) {
            prepareForceFirmwareUpgrade(option, target)
            return
        }
        binding?.tvInfo?.text = getString(R.string.update_check_connection_permission, target.displayName)
        forceGetFirmwareAuthor(option.binGroupType, true)
        try {
            delay(1000)
            ensureFirmwareUpgradeAllowed(option.binGroupType)
        } finally {
            forceGetFirmwareAuthor(option.binGroupType, false)
        }
        binding?.tvInfo?.text = getString(R.string.update_trigger_upgrade_mode, target.displayName)
        val triggered = triggerUpgradeModeAndWaitFirstReply(option.binGroupType, target)
        if (triggered) {
            binding?.tvInfo?.text = getString(R.string.update_trigger_replied, target.displayName)
        } else {
            Log.w(BaseActivity.TAG, "prepareFirmwareUpgrade: trigger no reply in ${triggerUpgradeReplyTimeoutMs}ms, continue")
            binding?.tvInfo?.text = getString(R.string.update_trigger_no_reply, target.displayName)
        }
    }

    /**
     * Force path: no permission check and no reply wait. Authorization is held across the 1 s
     * settle, the trigger and a 500 ms pause, and it is released in finally even if sending
     * throws.
     */
    private suspend fun prepareForceFirmwareUpgrade(
        option: UpdateOption,
        target: FirmwareUpgradeTarget
    ) {
        binding?.tvInfo?.text = getString(R.string.update_force_authorizing, target.displayName)
        forceGetFirmwareAuthor(option.binGroupType, true)
        try {
            delay(1000)
            binding?.tvInfo?.text = getString(R.string.update_trigger_upgrade_mode, target.displayName)
            sendUpgradeTriggerCommand(option.binGroupType, target)
            binding?.tvInfo?.text = getString(R.string.update_force_trigger_sent, target.displayName)
            delay(500)
        } finally {
            forceGetFirmwareAuthor(option.binGroupType, false)
        }
    }

    /**
     * Blocks only when the device is known to be online and its control IP fails checkIpAuthor;
     * missing data or an offline device passes. Crawler and camera both check the crawler's
     * control IP, while the drum checks whichever source getCurrentCableInfo returns. A null
     * family always fails. Failures are FirmwareUpgradeExceptions, so startFirmwareUpgrade reports
     * them with the protocol-failure text.
     */
    private fun ensureFirmwareUpgradeAllowed(groupType: BinGroupType?) {
        when (groupType) {
            BinGroupType.CRAWLER -> {
                val crawlInfo = T100CrawlInfoLiveData.getInstance().value ?: return
                if (!crawlInfo.crawlStateOnline) {
                    return
                }
                if (!com.alratia.robot.utils.AppUtils.checkIpAuthor(crawlInfo.crawlInfo.contorlIp)) {
                    throw FirmwareUpgradeException(getString(R.string.update_crawler_no_permission, groupTitle(groupType)))
                }
            }
            BinGroupType.DRUM -> {
                getCurrentCableInfo()?.let { cableInfo ->
                    if (cableInfo.cableOnline && !com.alratia.robot.utils.AppUtils.checkIpAuthor(cableInfo.controlIp)) {
                        throw FirmwareUpgradeException(getString(R.string.update_drum_no_permission))
                    }
                }
            }
            BinGroupType.CAMERA -> {
                val crawlInfo = T100CrawlInfoLiveData.getInstance().value ?: return
                if (!crawlInfo.crawlStateOnline) {
                    return
                }
                if (!com.alratia.robot.utils.AppUtils.checkIpAuthor(crawlInfo.crawlInfo.contorlIp)) {
                    throw FirmwareUpgradeException(getString(R.string.update_crawler_no_permission, groupTitle(groupType)))
                }
            }
            null -> throw FirmwareUpgradeException(getString(R.string.update_unknown_module_trigger))
        }
    }

    /**
     * Crawler and camera replies are awaited on T100CrawlInfoLiveData, and drum replies on either
     * cable source. Returns false when the timeout expires first.
     */
    private suspend fun triggerUpgradeModeAndWaitFirstReply(
        groupType: BinGroupType?,
        target: FirmwareUpgradeTarget
    ): Boolean {
        return when (groupType) {
            BinGroupType.CRAWLER,
            BinGroupType.CAMERA -> waitCrawlerReplyAfterTrigger {
                sendUpgradeTriggerCommand(groupType, target)
            }
            BinGroupType.DRUM -> waitCableReplyAfterTrigger {
                sendUpgradeTriggerCommand(groupType, target)
            }
            null -> throw FirmwareUpgradeException(
                getString(R.string.update_unknown_module_trigger_device, target.displayName)
            )
        }
    }

    /**
     * The family is recorded before sending, so clearFirmwareUpgradeControlState can undo the
     * trigger even if sending throws.
     */
    private fun sendUpgradeTriggerCommand(groupType: BinGroupType?, target: FirmwareUpgradeTarget) {
        activeFirmwareTriggerGroup = groupType
        when (groupType) {
            BinGroupType.CRAWLER -> AllCrawlerControlHelper.getInstance().updateDevCode(1, 1)
            BinGroupType.DRUM -> AllCableControlHelper.getInstance().updateDevCode()
            BinGroupType.CAMERA -> AllCrawlerControlHelper.getInstance().updateDevCode(3, 1)
            null -> throw FirmwareUpgradeException(
                getString(R.string.update_unknown_module_trigger_device, target.displayName)
            )
        }
    }

    /**
     * Undoes the trigger for the recorded family, then always releases forced authorization and
     * forgets the family, even if clearing throws; any exception still reaches the caller. With no
     * recorded family it does nothing, so the calls from the job, its finally block and onDestroy
     * do not repeat the work.
     */
    private fun clearFirmwareUpgradeControlState() {
        val groupType = activeFirmwareTriggerGroup ?: return
        try {
            when (groupType) {
                BinGroupType.CRAWLER,
                BinGroupType.CAMERA -> AllCrawlerControlHelper.getInstance().clearFirmwareUpgradeTrigger()
                BinGroupType.DRUM -> AllCableControlHelper.getInstance().clearFirmwareUpgradeTrigger()
            }
        } finally {
            try {
                forceGetFirmwareAuthor(groupType, false)
            } finally {
                activeFirmwareTriggerGroup = null
            }
        }
    }

    /**
     * Drum authorization goes through the cable helper, and crawler or camera authorization
     * through the crawler helper; a null family does nothing.
     */
    private fun forceGetFirmwareAuthor(groupType: BinGroupType?, enable: Boolean) {
        when (groupType) {
            BinGroupType.DRUM -> AllCableControlHelper.getInstance().forceGetAuthor(enable)
            BinGroupType.CRAWLER,
            BinGroupType.CAMERA -> AllCrawlerControlHelper.getInstance().forceGetAuthor(enable)
            null -> {
            }
        }
    }

    // Resolves on the first crawler data update received after the trigger is sent.
    private suspend fun waitCrawlerReplyAfterTrigger(trigger: () -> Unit): Boolean {
        // True if a reply arrives within triggerUpgradeReplyTimeoutMs, false once
        // withTimeoutOrNull expires. The observer is registered before waitingReply is set, so the
        // value LiveData replays to a new observer is ignored. The flag is set before trigger(),
        // so an update delivered during the send does count. On timeout, the cancellation handler
        // removes the observer.
        return withTimeoutOrNull(triggerUpgradeReplyTimeoutMs.milliseconds) {
            suspendCancellableCoroutine<Unit> { continuation ->
                val crawlLiveData = T100CrawlInfoLiveData.getInstance()
                var waitingReply = false
                lateinit var replyObserver: Observer<T100CrawlInfo?>
                replyObserver = Observer {
                    if (waitingReply) {
                        crawlLiveData.removeObserver(replyObserver)
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }
                }
                crawlLiveData.observeForever(replyObserver)
                waitingReply = true
                trigger()
                continuation.invokeOnCancellation {
                    crawlLiveData.removeObserver(replyObserver)
                }
            }
            true
        } ?: false
    }

    // Resolves on the first cable data update received after the trigger is sent.
    private suspend fun waitCableReplyAfterTrigger(trigger: () -> Unit): Boolean {
        // Same scheme for the two cable sources, sharing one onReply. The first update from either
        // source after the trigger removes both observers. Here the timeout is passed as Long
        // milliseconds, the same 5 s as the Duration used in the crawler wait.
        return withTimeoutOrNull(triggerUpgradeReplyTimeoutMs) {
            suspendCancellableCoroutine<Unit> { continuation ->
                var waitingReply = false
                lateinit var t1Observer: Observer<CableT1Info?>
                lateinit var gatorObserver: Observer<CableT1Info?>
                val onReply = {
                    if (waitingReply) {
                        removeCableReplyObservers(t1Observer, gatorObserver)
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }
                }
                t1Observer = Observer { onReply() }
                gatorObserver = Observer { onReply() }
                T100CablelInfoLiveData.getInstance().observeForever(t1Observer)
                GatorCablelInfoLiveData.getInstance().observeForever(gatorObserver)
                waitingReply = true
                trigger()
                continuation.invokeOnCancellation {
                    removeCableReplyObservers(t1Observer, gatorObserver)
                }
            }
            true
        } ?: false
    }

    /**
     * Public so the top-level cable helpers can unregister through the activity; null arguments
     * are skipped.
     */
    fun removeCableReplyObservers(
        t1Observer: Observer<CableT1Info?>?,
        gatorObserver: Observer<CableT1Info?>?
    ) {
        t1Observer?.let { T100CablelInfoLiveData.getInstance().removeObserver(it) }
        gatorObserver?.let { GatorCablelInfoLiveData.getInstance().removeObserver(it) }
    }

    /**
     * Prefers the gator cable data when it reports online; otherwise it returns the T100 cable
     * value, which may be offline or null.
     */
    private fun getCurrentCableInfo(): CableT1Info? {
        val gatorInfo = GatorCablelInfoLiveData.getInstance().value
        if (gatorInfo?.cableOnline == true) {
            return gatorInfo
        }
        return T100CablelInfoLiveData.getInstance().value
    }

    private fun groupTitle(groupType: BinGroupType?): String {
        return when (groupType) {
            BinGroupType.CRAWLER -> getString(R.string.paXingQi)
            BinGroupType.DRUM -> getString(R.string.aaaCableDrum)
            BinGroupType.CAMERA -> getString(R.string.update_camera)
            null -> getString(R.string.update_device)
        }
    }

    /**
     * Maps a family to its upgrade endpoint. Crawler and camera share a host but use different
     * module ids, and only the camera sets an explicit port. A null family gives null, which
     * startFirmwareUpgrade reports as an unknown target.
     */
    private fun buildFirmwareTarget(option: UpdateOption): FirmwareUpgradeTarget? {
        return when (option.binGroupType) {
            BinGroupType.CRAWLER -> FirmwareUpgradeTarget(
                moduleId = 0,
                host = DevArgConstant.host("203.0.113.6"),
                displayName = getString(R.string.paXingQi),
                transport = FirmwareUpgradeTransport.UDP
            )
            BinGroupType.DRUM -> FirmwareUpgradeTarget(
                moduleId = 20,
                host = DevArgConstant.host("203.0.113.1"),
                displayName = getString(R.string.aaaCableDrum),
                transport = FirmwareUpgradeTransport.UDP
            )
            BinGroupType.CAMERA -> FirmwareUpgradeTarget(
                moduleId = 3,
                host = DevArgConstant.host("203.0.113.6"),
                displayName = getString(R.string.update_camera),
                transport = FirmwareUpgradeTransport.UDP,
                port = 20315
            )
            null -> null
        }
    }

    /**
     * Central lock for an upgrade. It disables the list, the cancel button and the display-rules
     * button, enables install only when nothing runs and something is selected, and closes an open
     * display-rules popup.
     */
    private fun setFirmwareUpgradeRunning(running: Boolean) {
        isFirmwareUpgradeRunning = running
        setUpdateListEnabled(!running)
        setInstallButtonEnabled(!running && selectedOption != null)
        setCancelButtonEnabled(!running)
        binding?.btnFirmwareDisplayRules?.isEnabled = !running
        binding?.btnFirmwareDisplayRules?.alpha = if (running) 0.45f else 1f
        if (running) {
            firmwareDisplayRulesPopup?.dismiss()
        }
    }

    private fun setInstallButtonEnabled(enabled: Boolean) {
        binding?.btnInstall?.isEnabled = enabled
        binding?.btnInstall?.alpha = if (enabled) 1f else 0.45f
    }

    private fun setCancelButtonEnabled(enabled: Boolean) {
        binding?.btnCancel?.isEnabled = enabled
        binding?.btnCancel?.alpha = if (enabled) 1f else 0.45f
    }

    /**
     * Each child is disabled separately, because setEnabled on a ViewGroup does not pass on to its
     * children.
     */
    private fun setUpdateListEnabled(enabled: Boolean) {
        binding?.rgDevList?.isEnabled = enabled
        binding?.rgDevList?.alpha = if (enabled) 1f else 0.55f
        binding?.rgDevList?.let { group ->
            for (index in 0 until group.childCount) {
                group.getChildAt(index).apply {
                    isEnabled = enabled
                    isClickable = enabled
                }
            }
        }
        updateForceUpgradeVisibility(selectedOption)
    }

    /**
     * Hides the force checkbox for every option; force confirmation happens in the confirm dialog
     * instead.
     */
    private fun updateForceUpgradeVisibility(option: UpdateOption?) {
        binding?.cbForceFirmwareUpgrade?.visibility = View.GONE
    }

    /**
     * Joins the non-blank model and version with two spaces and appends the count. Example:
     * ("HMX", "", "1.0(5)", 1) gives "HMX  1.0(5) (1)"; with both blank the result is "label
     * (count)".
     */
    private fun formatGroupTitle(label: String, model: String, version: String, count: Int): String {
        val detail = listOf(model, version)
            .filter { it.isNotBlank() }
            .joinToString("  ")
        val title = if (detail.isBlank()) label else "$label  $detail"
        return "$title ($count)"
    }

    /**
     * Looks only at the category ApkUpdateScanner reads from the file name. The match is
     * case-sensitive, so any other spelling returns null and the file is left out of every group.
     */
    private fun getBinGroupType(prefix: String, title: String, path: String): BinGroupType? {
        return when (ApkUpdateScanner.getBinCategory(File(path).name)) {
            "crawler" -> BinGroupType.CRAWLER
            "Cable" -> BinGroupType.DRUM
            "Camera" -> BinGroupType.CAMERA
            else -> null
        }
    }

    /**
     * The prefix comes from the same file-name category, or is empty when there is none.
     */
    private fun inferBinPrefix(title: String, path: String): String {
        return ApkUpdateScanner.getBinCategory(File(path).name).orEmpty()
    }

    /**
     * Stale cached APKs are pruned and the copy is made on IO. Back on the main thread the loading
     * dialog is always hidden. A failed copy just returns and leaves the screen open; a successful
     * one hands the APK to the installer and finishes with RESULT_OK.
     */
    private fun installApk(apkPath: String) {
        showApkCopyLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            clearInstalledCachedApks()
            val copiedApk = copyApkToCache(File(apkPath))
            withContext(Dispatchers.Main) {
                hideApkCopyLoading()
                if (copiedApk == null) {
                    return@withContext
                }
                startInstallApkIntent(copiedApk)
                closeAfterApkInstallStarted()
            }
        }
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless the
     * "$packageName.fileProvider" authority is declared and its paths cover the cache folder.
     * FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
     */
    fun startInstallApkIntent(apkFile: File) {
        val uri = FileProvider.getUriForFile(this, "$packageName.fileProvider", apkFile)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        startActivity(intent)
    }

    fun closeAfterApkInstallStarted() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Returns null when the source is missing, its APK info cannot be read, the cache folder
     * cannot be created, or the copy fails. The copy is named from the package data, so package p
     * at version code 42 becomes p_42.apk, and it overwrites an earlier copy of the same build.
     */
    private fun copyApkToCache(sourceApk: File): File? {
        if (!sourceApk.exists()) {
            return null
        }
        val apkInfo = ApkUpdateScanner.getApkInfo(this, sourceApk) ?: return null
        val cacheDir = File(cacheDir, UPDATE_APK_CACHE_DIR)
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null
        }
        val targetApk = File(cacheDir, "${apkInfo.packageName}_${apkInfo.versionCode}.apk")
        return try {
            sourceApk.copyTo(targetApk, overwrite = true)
            targetApk
        } catch (e: Exception) {
            Log.e("UpdateActivity", "copy update apk failed: ${e.message}", e)
            null
        }
    }

    /**
     * Deletes cached APKs that cannot be parsed, plus copies of this app whose versionCode is at
     * or below the installed one. && binds tighter than ||, so APKs of other packages are kept.
     * With installed code 42, cached copies at 41 and 42 are deleted and 43 stays.
     */
    private fun clearInstalledCachedApks() {
        val cacheDir = File(cacheDir, UPDATE_APK_CACHE_DIR)
        if (!cacheDir.exists()) {
            return
        }
        val currentPackageName = AppUtils.getAppPackageName()
        val currentVersionCode = AppUtils.getAppVersionCode()
        cacheDir.listFiles { file -> file?.name?.endsWith(".apk", ignoreCase = true) == true }
            ?.forEach { cachedApk ->
                val cachedApkInfo = AppUtils.getApkInfo(cachedApk)
                if (cachedApkInfo == null ||
                    cachedApkInfo.packageName == currentPackageName &&
                    cachedApkInfo.versionCode <= currentVersionCode
                ) {
                    cachedApk.delete()
                }
            }
    }

    /**
     * Skips when a dialog is already showing or the activity is finishing. If showLoadingDialog
     * returns null, no dialog is tracked.
     */
    private fun showApkCopyLoading() {
        if (apkCopyDialog?.isShowing == true || isFinishing) {
            return
        }
        apkCopyDialog = DialogUtils.showLoadingDialog(this)?.apply {
            show()
        }
    }

    /**
     * Dismisses only a showing dialog and always drops the reference, so repeated calls, including
     * the one from onDestroy, are harmless.
     */
    fun hideApkCopyLoading() {
        apkCopyDialog?.takeIf { it.isShowing }?.dismiss()
        apkCopyDialog = null
    }

    /**
     * A bin path, scanned or passed in, together with its resolved title and category prefix.
     */
    private data class BinFileItem(
        val path: String,
        val title: String,
        val prefix: String
    )

    /**
     * First dismisses the popup and the loading dialog and cancels the scan. It then undoes any
     * sent trigger and releases forced authorization before cancelling the upgrade job, whose own
     * finally then finds nothing to clear. Last, it resets UpdateAutoScanEntry's launched flag.
     */
    override fun onDestroy() {
        super.onDestroy()
        firmwareDisplayRulesPopup?.dismiss()
        firmwareDisplayRulesPopup = null
        hideApkCopyLoading()
        refreshJob?.cancel()
        clearFirmwareUpgradeControlState()
        firmwareUpgradeJob?.cancel()
        UpdateAutoScanEntry.resetLaunchedFlag()
    }

    /**
     * Returns 0; the view is supplied by getLayout.
     */
    override fun setLayoutId(): Int {
        return 0
    }

    companion object {
        /**
         * Preference keys for the two display rules, read by loadFirmwareDisplayRules and written
         * by saveFirmwareDisplayRules.
         */
        private const val PREF_FIRMWARE_SHOW_LOWER = "update.firmware.showLowerOrSame"
        private const val PREF_FIRMWARE_SHOW_OTHER = "update.firmware.showOtherOrUnknown"

        /**
         * Matches one of the listed model names as a whole token, ignoring case. The lookarounds
         * reject a match that touches another letter or digit, so "C90" inside "CRC90" and
         * "CRC130" inside "CRC1300" are not counted.
         */
        private val firmwareModelPattern = Regex(
            """(?<![A-Z0-9])(CRC130|CRC90|DRC600|DRC300|DRC200|DRC100|C50|C90)(?![A-Z0-9])""",
            RegexOption.IGNORE_CASE
        )

        /**
         * A file is compatible only when its name holds exactly one distinct model token and that
         * token equals the trimmed current model, ignoring case; a repeated token counts once.
         * With model "drc300", "X_DRC300_V1.2.3.bin" is compatible and "X_DRC300_DRC600.bin" is
         * not. A name with no model, or a blank current model, is never compatible.
         */
        internal fun isFirmwareCompatible(path: String, currentModel: String): Boolean {
            val models = firmwareModelPattern.findAll(File(path).name)
                .map { it.value.uppercase() }
                .toSet()
            return models.size == 1 && models.single().equals(currentModel.trim(), ignoreCase = true)
        }

        /**
         * Intent extra keys. doAfterContentView and buildUpdateGroups read the APK paths, bin
         * lists, mode flags, models and current versions from them.
         */
        const val EXTRA_APK_PATH = "apkPath"
        const val EXTRA_INPUT_METHOD_APK_PATH = "inputMethodApkPath"
        const val EXTRA_MANUAL_SOFTWARE_UPDATE = "manualSoftwareUpdate"
        const val EXTRA_REFRESH_DATA_AFTER_OPEN = "refreshDataAfterOpen"
        const val EXTRA_FILE_NAME = "fileName"
        const val EXTRA_VERSION_CODE = "versionCode"
        const val EXTRA_VERSION_NAME = "versionName"
        const val EXTRA_HMX_CUR_VERSION = "hmxCurVersion"
        const val EXTRA_BIN_PATH_LIST = "binPathList"
        const val EXTRA_BIN_NAME_LIST = "binNameList"
        const val EXTRA_BIN_PREFIX_LIST = "binPrefixList"
        const val EXTRA_CRAWLER_MODEL = "crawlerModel"
        const val EXTRA_CRAWLER_CUR_VERSION = "crawlerCurVersion"
        const val EXTRA_DRUM_MODEL = "drumModel"
        const val EXTRA_DRUM_CUR_VERSION = "drumCurVersion"
        const val EXTRA_CAMERA_MODEL = "cameraModel"
        const val EXTRA_CAMERA_CUR_VERSION = "cameraCurVersion"
        const val EXTRA_CameraBin_CurVersion = "EXTRA_CameraBin_CurVersion"
        const val EXTRA_CameraBin_FileVersion = "EXTRA_CameraBin_FileVersion"
        const val EXTRA_CameraBin_PATH = "CameraBin"
        const val EXTRA_CrawlerBin_CurVersion = "EXTRA_CrawlerBin_CurVersion"
        const val EXTRA_CrawlerBin_FileVersion = "EXTRA_CrawlerBin_FileVersion"
        const val EXTRA_CrawlerBin_PATH = "CrawlerBin"
        const val EXTRA_DurmBin_CurVersion = "EXTRA_DurmBin_CurVersion"
        const val EXTRA_DurmBin_FileVersion = "EXTRA_DurmBin_FileVersion"
        const val EXTRA_DurmBin_PATH = "DurmBin"
        private const val UPDATE_APK_CACHE_DIR = "update_apk"
    }
}
