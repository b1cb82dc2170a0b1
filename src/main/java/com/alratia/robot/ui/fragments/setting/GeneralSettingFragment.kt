/*
 * Builds the general settings screen: spinners for app language, time zone, unit, inclination
 * unit, lift height unit and clock format, plus a keyboard language row shown only while the
 * keyboard client reports it is installed. Choices are saved through SharePreferenceUtils and
 * HmiSharePreferenceUtils. Each listener compares against the stored or initially selected value,
 * so the callback Android fires for the initial selection writes nothing. A language change stores
 * and applies the new host code, may sync the keyboard locale for up to 5 seconds, then restarts
 * the task at WelcomeActivity. Keyboard state is loaded on each resume through
 * KeyboardSettingsCoordinator, rendered as a summary and cached as a session that the dialog edits
 * and saves back; a time zone change saves the zone ID, applies it through AlarmManager, pushes it
 * through a root shell and rewrites the system 12/24 setting.
 */
package com.alratia.robot.ui.fragments.setting

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.databinding.FragmentGeneralSettingBinding
import com.alratia.robot.base.BaseActivity
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.keyboard.VelneNorClient
import com.alratia.robot.keyboard.KeyboardGatewayResult
import com.alratia.robot.keyboard.KeyboardLanguageCatalog
import com.alratia.robot.keyboard.KeyboardLocaleResolver
import com.alratia.robot.keyboard.KeyboardSelection
import com.alratia.robot.keyboard.KeyboardSelectionStore
import com.alratia.robot.keyboard.KeyboardSettingsCoordinator
import com.alratia.robot.keyboard.KeyboardSettingsDialogs
import com.alratia.robot.keyboard.KeyboardSettingsSession
import com.alratia.robot.ui.activitys.WelcomeActivity
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.LanguageUtil
import com.alratia.robot.utils.LogThreadUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.UnitChangeUtil
import com.licheedev.myutils.LogPlus
import java.io.DataOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.LazyThreadSafetyMode
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class GeneralSettingFragment : BaseBindingFragment<FragmentGeneralSettingBinding>() {

    /**
     * Job of the most recent keyboard load. It is cancelled before a new load, before a language
     * change and in onDestroyView, so a stale result can't render over newer state.
     */
    private var keyboardLoadJob: Job? = null
    /**
     * LazyThreadSafetyMode.NONE skips synchronization. Every shown access comes from main-thread
     * callbacks or lifecycleScope coroutines, which run on the main dispatcher.
     */
    private val keyboardLocaleResolver by lazy(LazyThreadSafetyMode.NONE) {
        KeyboardLocaleResolver.fromHmxPreferences()
    }
    /**
     * Assigned once in initKeyboardSettings from onViewCreated. onResume and setSelectLanguage
     * check isInitialized first, because reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @VisibleForTesting
    lateinit var keyboardSettingsCoordinator: KeyboardSettingsCoordinator
        private set
    /**
     * Last successfully loaded or saved session. While it is null, a click on the enabled keyboard
     * row reloads instead of opening the dialog.
     */
    @VisibleForTesting
    var keyboardSettingsSession: KeyboardSettingsSession? = null
        private set
    /**
     * Kept so that opening the dialog again, or onDestroyView, can dismiss the one already shown.
     */
    private var keyboardSettingsDialogs: KeyboardSettingsDialogs? = null

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentGeneralSettingBinding {
        return FragmentGeneralSettingBinding::inflate
    }

    /**
     * The keyboard row is only wired and shown or hidden here; its first load starts in onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLanguage()
        initKeyboardSettings()
        initTimezone()
        initUnit()
        initInclinationUnit()
        initLiftHeightUnit()
        init24HourClock()
    }

    override fun onResume() {
        super.onResume()
        // The guard avoids touching the lateinit before onViewCreated assigns it. Each resume
        // reloads, so the summary matches whatever the keyboard client reports now.
        if (::keyboardSettingsCoordinator.isInitialized) {
            refreshKeyboardSettings()
        }
    }

    //=======================================================================================国际化语言
    private fun initLanguage() {
        // Stored host language code, which getSelection turns into a spinner position; for
        // example, stored 8 gives position 2.
        val language = SharePreferenceUtils.getSysLanguage()
        val selection = getSelection(language)
        // The same selectLanguage array is reused by showKeyboardSettingsDialog, minus its first
        // entry, to name keyboard locales.
        val arrayAdapter = arrayLanguageAdapter(resources.getStringArray(R.array.selectLanguage).toList())
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_language)
        bindingSafe?.tvSpLanguage?.adapter = arrayAdapter
        bindingSafe?.tvSpLanguage?.setSelection(selection)
        bindingSafe?.tvSpLanguage?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Comparing with the position captured at setup, not with a fresh read, makes the
                // initial-selection callback a no-op, so opening the screen doesn't restart the
                // app.
                if (position != selection) {
                    setSelectLanguage(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    internal fun setSelectLanguage(select: Int) {
        // Stops a pending keyboard load so its result doesn't render while the app restarts.
        keyboardLoadJob?.cancel()
        Log.d("hmxLanguageChoose", "setSelectLanguage: $select")
        // Maps spinner position to host language code, the inverse of getSelection: position 3
        // gives 5, and getSelection(5) gives 3 back. Position 0, or anything past 14, yields -1,
        // which is then remembered and applied as is.
        val hostLanguage = when (select) {
            1 -> 1
            2 -> 8
            3 -> 5
            4 -> 4
            5 -> 9
            6 -> 14
            7 -> 10
            8 -> 13
            9 -> 12
            10 -> 11
            11 -> 15
            12 -> 16
            13 -> 17
            14 -> 18
            else -> -1
        }
        // Resolved from the new host code, so the keyboard is synced to the language being
        // switched to, not the current one.
        val keyboardLocale = keyboardLocaleResolver.localeFor(hostLanguage)
        LanguageUtil.remenberLanguage(hostLanguage)
        LanguageUtil.setLanguage(BaseApplication.context(), hostLanguage)
        // The keyboard sync runs only when the coordinator exists and reports an installed client;
        // otherwise the restart happens at once.
        if (::keyboardSettingsCoordinator.isInitialized && keyboardSettingsCoordinator.isInstalled()) {
            viewLifecycleOwner.lifecycleScope.launch {
                // withTimeoutOrNull returns null after 5000 ms and the restart below runs either
                // way, so a slow keyboard call delays the restart by at most that cap. Because the
                // coroutine lives in the view's lifecycle scope, the restart doesn't run if the
                // view is destroyed before the sync ends.
                withTimeoutOrNull(KEYBOARD_LANGUAGE_SYNC_TIMEOUT_MILLIS) {
                    syncKeyboardLocale(keyboardLocale)
                }
                restartAfterLanguageChange(hostLanguage)
            }
        } else {
            restartAfterLanguageChange(hostLanguage)
        }
    }

    /**
     * Acts only when the host is a BaseActivity; otherwise nothing restarts and nothing is logged.
     */
    private fun restartAfterLanguageChange(language: Int) {
        (activity as? BaseActivity)?.let {
            // The current activity's class is passed to removeALLActivity. NEW_TASK with
            // CLEAR_TASK then starts WelcomeActivity as the only activity of the task, so screens
            // are rebuilt under the new language.
            it.removeALLActivity(requireActivity().javaClass)
            val intent = Intent(it, WelcomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            LogThreadUtil.writeSetLog("语言选择：$language")
        }
    }

    //=======================================================================================VelneNor
    private fun initKeyboardSettings() {
        // Created before the click listener and visibility check that use it; no load starts here.
        keyboardSettingsCoordinator = KeyboardSettingsCoordinator(
            VelneNorClient(requireContext()),
            KeyboardSelectionStore(requireContext())
        )
        // With a cached session the click opens the dialog. Without one (never loaded or not yet
        // loaded) it retries the load.
        bindingSafe?.keyboardLanguageSettingContainer?.setOnClickListener {
            val session = keyboardSettingsSession
            if (session != null) {
                showKeyboardSettingsDialog(session)
            } else {
                refreshKeyboardSettings()
            }
        }

        // Sets the initial visibility only. refreshKeyboardSettings and
        // renderKeyboardSettingsResult check again and can hide the row later.
        val installed = keyboardSettingsCoordinator.isInstalled()
        bindingSafe?.keyboardLanguageSettingContainer?.visibility =
            if (installed) View.VISIBLE else View.GONE
    }

    private fun refreshKeyboardSettings() {
        // Cancelling any earlier load first means only the latest load can render.
        keyboardLoadJob?.cancel()
        val currentBinding = bindingSafe ?: return
        // When the client is missing, hiding the row and dropping the session keeps a stale
        // session from reopening the dialog.
        if (!keyboardSettingsCoordinator.isInstalled()) {
            keyboardSettingsSession = null
            currentBinding.keyboardLanguageSettingContainer.visibility = View.GONE
            return
        }
        currentBinding.keyboardLanguageSettingContainer.visibility = View.VISIBLE
        // While loading, the row is visible but disabled, dimmed to 0.55 alpha and shows the
        // loading text. Only a Success result re-enables it.
        currentBinding.keyboardLanguageSettingContainer.isEnabled = false
        currentBinding.keyboardLanguageSettingContainer.alpha = KEYBOARD_SETTING_DISABLED_ALPHA
        currentBinding.tvKeyboardLanguageSummary.setText(R.string.keyboard_settings_loading)
        // Runs in viewLifecycleOwner's scope, so the load is cancelled with the view. The locale
        // is read when the coroutine starts.
        keyboardLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            val result = keyboardSettingsCoordinator.load(
                currentLocale = currentKeyboardLocale()
            )
            renderKeyboardSettingsResult(result)
        }
    }

    @VisibleForTesting
    internal fun renderKeyboardSettingsResult(
        result: KeyboardGatewayResult<KeyboardSettingsSession>
    ) {
        // Also called after a save, so it checks the binding again. A result arriving after the
        // view is gone is dropped without touching the session.
        val currentBinding = bindingSafe ?: return
        when (result) {
            is KeyboardGatewayResult.Success -> {
                keyboardSettingsSession = result.value
                val locales = result.value.selection.enabledLocales
                // Counts chosen layouts over enabled locales only, and a locale missing from the
                // map counts 0. For example, enabled [a, b] with a→2 layouts and b→1 formats
                // keyboard_settings_summary with 2 and 3.
                val layoutCount = locales.sumOf {
                    result.value.selection.selectedLayoutIdsByLocale[it].orEmpty().size
                }
                currentBinding.keyboardLanguageSettingContainer.isEnabled = true
                currentBinding.keyboardLanguageSettingContainer.alpha = 1f
                currentBinding.tvKeyboardLanguageSummary.text = getString(
                    R.string.keyboard_settings_summary,
                    locales.size,
                    layoutCount
                )
            }

            // Unlike the failure branches, NotInstalled hides the row entirely instead of showing
            // a message.
            KeyboardGatewayResult.NotInstalled -> {
                keyboardSettingsSession = null
                currentBinding.keyboardLanguageSettingContainer.visibility = View.GONE
            }

            KeyboardGatewayResult.Unauthorized ->
                showKeyboardSettingsUnavailable(R.string.keyboard_settings_unauthorized)

            is KeyboardGatewayResult.Incompatible ->
                showKeyboardSettingsUnavailable(R.string.keyboard_settings_incompatible)

            is KeyboardGatewayResult.Rejected,
            is KeyboardGatewayResult.Unavailable ->
                showKeyboardSettingsUnavailable(R.string.keyboard_settings_unavailable)
        }
    }

    /**
     * Disables and dims the row, shows the given message and drops the session so the dialog can't
     * open on stale data. The next onResume tries a fresh load.
     */
    private fun showKeyboardSettingsUnavailable(messageRes: Int) {
        keyboardSettingsSession = null
        bindingSafe?.keyboardLanguageSettingContainer?.isEnabled = false
        bindingSafe?.keyboardLanguageSettingContainer?.alpha = KEYBOARD_SETTING_DISABLED_ALPHA
        bindingSafe?.tvKeyboardLanguageSummary?.setText(messageRes)
    }

    private fun showKeyboardSettingsDialog(session: KeyboardSettingsSession) {
        // drop(1) skips spinner position 0, the position getSelection gives unknown codes. The
        // remaining names then line up with KeyboardLanguageCatalog.entries by index, so catalog
        // entry 0 is named by array item 1.
        val options = resources.getStringArray(R.array.selectLanguage)
            .drop(1)
        val localeNames = KeyboardLanguageCatalog.entries
            .mapIndexedNotNull { index, language ->
                options.getOrNull(index)?.let { language.locale to it }
            }
            .toMap()
        // Dismisses any dialog still open, so only one is shown and referenced.
        keyboardSettingsDialogs?.dismiss()
        keyboardSettingsDialogs = KeyboardSettingsDialogs(requireContext(), localeNames).also {
            // Each confirmed selection is saved in the view's lifecycle scope against the session
            // the dialog opened with, not whatever session is cached by then.
            it.showLanguageSelection(session) { selection, complete ->
                viewLifecycleOwner.lifecycleScope.launch {
                    applyKeyboardSelection(session, selection, complete)
                }
            }
        }
    }
    /**
     * Asks the resolver on every call, so it reflects the host language in effect at that moment.
     */
    @VisibleForTesting
    internal fun currentKeyboardLocale(): String = keyboardLocaleResolver.currentLocale()

    /** Brings the keyboard's current language to the app's new language. */
    private suspend fun syncKeyboardLocale(locale: String) {
        keyboardSettingsCoordinator.ensureCurrentLanguage(locale)
    }

    /** Saves the languages picked in the dialog and shows the saved state; complete gets the outcome. */
    private suspend fun applyKeyboardSelection(
        session: KeyboardSettingsSession,
        selection: KeyboardSelection,
        complete: (Boolean) -> Unit
    ) {
        val result = keyboardSettingsCoordinator.save(session, selection, currentKeyboardLocale())
        // The dialog callback is told only success or failure, before the row is redrawn from the
        // same result. Any non-Success result, NotInstalled included, reports false.
        complete(result is KeyboardGatewayResult.Success)
        renderKeyboardSettingsResult(result)
    }

    /**
     * Clears every view-bound keyboard piece, so a recreated view starts with no session, no load
     * and no open dialog.
     */
    override fun onDestroyView() {
        keyboardLoadJob?.cancel()
        keyboardSettingsDialogs?.dismiss()
        keyboardSettingsDialogs = null
        keyboardSettingsSession = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Alpha of the keyboard row while it is loading or unavailable.
         */
        private const val KEYBOARD_SETTING_DISABLED_ALPHA = 0.55f
        /**
         * Upper bound on the keyboard locale sync before a language-change restart goes ahead.
         */
        private const val KEYBOARD_LANGUAGE_SYNC_TIMEOUT_MILLIS = 5_000L
    }

    /**
     * Plain simple_spinner_item adapter, reused by the language, unit, inclination, lift height
     * and clock spinners. Each caller sets its own dropdown layout.
     */
    private fun arrayLanguageAdapter(standardForManhole: List<String>): ArrayAdapter<String> {
        val context = requireContext()
        val adapter = object : ArrayAdapter<String>(
            context,
            android.R.layout.simple_spinner_item,
            standardForManhole
        ) {}
        return adapter
    }

    //=======================================================================================时区
    private fun initTimezone() {
        // Both arrays are read by the same index: selectTimezone fills the dropdown rows and
        // selectTimezoneRegion the collapsed view.
        val standardForManholeList = resources.getStringArray(R.array.selectTimezone).toList()
        val listRegion = resources.getStringArray(R.array.selectTimezoneRegion).toList()
        val arrayAdapter = arrayTimezoneAdapter(standardForManholeList, listRegion)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_timezone)

        // 设置Spinner适配器
        bindingSafe?.tvSpTimezone?.adapter = arrayAdapter

        // 获取当前系统时区并设置默认选项
        val currentTimezone = getCurrentSystemTimeZone()
        // The position comes from the UTC offset of the saved zone, not from matching its ID,
        // except for Kolkata.
        val defaultPosition = findTimeZonePosition(currentTimezone)

        // 添加标志位，防止初始化时触发onItemSelected
        var isSpinnerReady = false
        // animate=false. The flag becomes true only in a message posted after setup, so a
        // selection callback delivered during setup is ignored and no zone is written on open.
        bindingSafe?.tvSpTimezone?.setSelection(defaultPosition, false)
        bindingSafe?.tvSpTimezone?.post {
            isSpinnerReady = true
        }

        // 监听时区变化
        bindingSafe?.tvSpTimezone?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (isSpinnerReady) {
                    // Even once ready, setTimeZoneByPosition returns early when the position
                    // equals the saved zone's bucket.
                    setTimeZoneByPosition(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    private fun arrayTimezoneAdapter(
        standardForManhole: List<String>,
        listRegion: List<String>
    ): ArrayAdapter<String> {
        val context = requireContext()
        val adapter = object : ArrayAdapter<String>(
            context,
            android.R.layout.simple_spinner_item,
            standardForManhole
        ) {
            // 收起状态下显示时区所属地区
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                (view as? TextView)?.text = listRegion.getOrNull(position) ?: getItem(position)
                return view
            }
        }
        return adapter
    }

    // 获取当前系统时区
    internal fun getCurrentSystemTimeZone(): String {
        // Reads the saved zone ID from preferences, not TimeZone.getDefault(), so the spinner
        // shows what this screen last saved.
        return  SharePreferenceUtils.getTimeZoneId()
    }

    internal fun findTimeZonePosition(currentTimezone: String): Int {
        // TimeZone.getTimeZone returns GMT for an unknown ID, giving offset 0 and position 11.
        // getOffset at the current instant includes daylight saving, so America/New_York maps to 6
        // in winter (-5 h) but 7 in summer (-4 h).
        val timeZone = TimeZone.getTimeZone(currentTimezone)
        val currentTimeMillis = System.currentTimeMillis()
        val offset = timeZone.getOffset(currentTimeMillis)
        val offsetHours = offset.toDouble() / (60 * 60 * 1000) // 转换为小时
        return when {
            // 处理印度时区的特殊情况 - 固定位置在索引17
            currentTimezone == "Asia/Kolkata" || currentTimezone == "Asia/Calcutta" -> 17

            else -> {
                // roundToInt rounds halves upward: 5.5 becomes 6 and -3.5 becomes -3.
                val roundedOffset = offsetHours.roundToInt()
                when (roundedOffset) {
                    -12 -> 0
                    -11 -> 0
                    -10 -> 1
                    -9 -> 2
                    -8 -> 3
                    -7 -> 4
                    -6 -> 5
                    -5 -> 6
                    -4 -> 7
                    -3 -> 8
                    -2 -> 9
                    -1 -> 10
                    0 -> 11
                    1 -> 12
                    2 -> 13
                    3 -> 14
                    4 -> 15
                    5 -> 16
                    6 -> 18  // 跳过17，因为印度已经使用17
                    7 -> 19
                    8 -> 20
                    9 -> 21
                    10 -> 22
                    11 -> 23
                    else -> {
                        if (roundedOffset >= 0) {
                            minOf(roundedOffset + 11, 23)
                        } else {
                            maxOf(roundedOffset + 12, 0)
                        }
                    }
                }
            }
        }
    }

    internal fun setTimeZoneByPosition(position: Int) {
        // Comparing by bucket means picking position 6 while a -5 h zone is saved does nothing;
        // the same bucket is never rewritten.
        val currentPosition = findTimeZonePosition(getCurrentSystemTimeZone())
        if (currentPosition == position) {
            return
        }

        // Each bucket maps to one representative zone ID. Position 11, and any unmapped position,
        // falls to Europe/London.
        val timeZoneId = when (position) {
            0 -> "Etc/GMT+12"
            1 -> "Pacific/Honolulu"
            2 -> "America/Anchorage"
            3 -> "America/Los_Angeles"
            4 -> "America/Denver"
            5 -> "America/Chicago"
            6 -> "America/New_York"
            7 -> "America/Halifax"
            8 -> "America/Argentina/Buenos_Aires"
            9 -> "Atlantic/South_Georgia"
            10 -> "Atlantic/Cape_Verde"
            12 -> "Europe/Paris"
            13 -> "Europe/Athens"
            14 -> "Europe/Moscow"
            15 -> "Asia/Dubai"
            16 -> "Asia/Karachi"
            17 -> "Asia/Kolkata" //印度
            18 -> "Asia/Dhaka"
            19 -> "Asia/Bangkok"
            20 -> "Asia/Shanghai"
            21 -> "Asia/Tokyo"
            22 -> "Australia/Sydney"
            23 -> "Pacific/Guadalcanal"
            else -> "Europe/London"
        }

        // 保存时区设置到SharedPreferences
        saveTimeZonePreference(timeZoneId)
        // 设置系统时区
        try {
            // AlarmManager.setTimeZone throws SecurityException without the SET_TIME_ZONE
            // permission. The catch then sets only this process's default zone; the preference is
            // already saved in both cases.
            val alarmManager =
                requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.setTimeZone(timeZoneId)
            TimeZone.setDefault(TimeZone.getTimeZone(timeZoneId))
        } catch (e: Exception) {
            Log.e("TimeZone", "无法修改系统时区: ${e.message}")
            // 降级方案：只设置应用时区
            TimeZone.setDefault(TimeZone.getTimeZone(timeZoneId))
        }
        // Runs on the IO dispatcher because timeZoneSyncTask blocks in waitFor. It uses the
        // fragment's lifecycleScope, not the view's, so destroying only the view doesn't cut it
        // short.
        lifecycleScope.launch(Dispatchers.IO) {
            timeZoneSyncTask(timeZoneId)
        }
        // 更新显示的时间
        updateTimeZoneDisplay(timeZoneId)
    }

    /**
     * The formatted time is only logged. The lasting effect is writing the system 12/24 setting
     * from the stored clock choice, where stored 1 means 24-hour.
     */
    private fun updateTimeZoneDisplay(timeZoneId: String) {
        val timeZone = TimeZone.getTimeZone(timeZoneId)
        val calendar = Calendar.getInstance(timeZone)

        // 获取用户的24小时制设置
        val is24Hour = HmiSharePreferenceUtils.get24HourClock() == 1

        // 根据设置选择格式
        val formatPattern = if (is24Hour) "HH:mm" else "hh:mm a"
        val format = SimpleDateFormat(formatPattern, Locale.getDefault())
        format.timeZone = timeZone
        LogPlus.w("TimeZoneUpdate", "当前时区: $timeZoneId, 格式化时间: ${format.format(calendar.time)}")

        // 更新系统24小时制设置
        setSystem24HourFormat(is24Hour)
    }

    private fun setSystem24HourFormat(is24Hour: Boolean) {
        // TIME_12_24 takes the strings "24" or "12".
        val value = if (is24Hour) "24" else "12"
        Settings.System.putString(
            requireContext().contentResolver,
            Settings.System.TIME_12_24,
            value
        )
    }
    /** Sets the system zone through a root shell, where AlarmManager lacks SET_TIME_ZONE. */
    private fun timeZoneSyncTask(timeZoneId: String) {
        try {
            // Feeds setprop and then exit to su through stdin. use closes the stream, so the shell
            // reaches end of input.
            val process = Runtime.getRuntime().exec("su")
            DataOutputStream(process.outputStream).use {
                it.writeBytes("setprop persist.sys.timezone $timeZoneId\nexit\n")
                it.flush()
            }
            // Blocks until the shell exits, hence the IO dispatcher at the caller. A missing su
            // binary or a failed command only ends up in the log.
            process.waitFor()
        } catch (e: Exception) {
            Log.e("TimeZone", "timeZoneSyncTask: ${e.message}")
        }
    }

    private fun saveTimeZonePreference(timeZoneId: String) {
        SharePreferenceUtils.setTimeZoneId(timeZoneId)
    }
    //=======================================================================================米单位
    private fun initUnit() {
        // The stored index is used directly as the spinner position, and the listener writes
        // positions straight back.
        val selectsUnit = HmiSharePreferenceUtils.getSelectsUnit()
        val type = resources.getStringArray(R.array.selectUnit).toList()
        val arrayAdapter = arrayLanguageAdapter(type)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_language)
        bindingSafe?.tvSpUnit?.adapter = arrayAdapter
        bindingSafe?.tvSpUnit?.setSelection(selectsUnit)
        bindingSafe?.tvSpUnit?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Comparing with the stored value makes the initial-selection callback a no-op.
                // After a real change the lift height spinner is rebuilt, because its first
                // option's text depends on the unit.
                if (position != HmiSharePreferenceUtils.getSelectsUnit()) {
                    HmiSharePreferenceUtils.setSelectsUnit(position)
                    refreshLiftHeightUnitOptions()
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun initLiftHeightUnit() {
        refreshLiftHeightUnitOptions()
    }

    private fun refreshLiftHeightUnitOptions() {
        // Called at setup and on every unit change; returns if the view is gone.
        val currentBinding = bindingSafe ?: return
        // Two options: index 0 is the label getMillimetersUnit gives for the current unit, index 1
        // is "%". The stored lift height index picks between them and keeps its value across unit
        // changes.
        val unitData = listOf(
            UnitChangeUtil.getMillimetersUnit(HmiSharePreferenceUtils.getSelectsUnit()),
            "%"
        )
        val arrayAdapter = arrayLanguageAdapter(unitData)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_language)
        // The listener is detached while the adapter and selection are replaced, then reattached.
        // The new listener compares with the stored index, so the callback for the restored
        // selection writes nothing.
        currentBinding.tvSpUnitLiftHeight.onItemSelectedListener = null
        currentBinding.tvSpUnitLiftHeight.adapter = arrayAdapter
        currentBinding.tvSpUnitLiftHeight.setSelection(HmiSharePreferenceUtils.getLiftHeightUnit())
        currentBinding.tvSpUnitLiftHeight.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position != HmiSharePreferenceUtils.getLiftHeightUnit()) {
                    HmiSharePreferenceUtils.setLiftHeightUnit(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }


    //=======================================================================================倾斜度单位
    private fun initInclinationUnit() {
        // Same pattern as the other unit spinners: the stored index is the position, and only a
        // real change is written.
        val type = HmiSharePreferenceUtils.getInclinationTextUnit()
        val typeList = resources.getStringArray(R.array.selectInclinationUnit).toList()
        val arrayAdapter = arrayLanguageAdapter(typeList)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_language)
        bindingSafe?.tvSpUnitInclination?.adapter = arrayAdapter
        bindingSafe?.tvSpUnitInclination?.setSelection(type)
        bindingSafe?.tvSpUnitInclination?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position != HmiSharePreferenceUtils.getInclinationTextUnit()) {
                    HmiSharePreferenceUtils.setInclinationTextUnit(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
    private fun init24HourClock() {
        // The position is stored as is, and updateTimeZoneDisplay reads 1 as 24-hour. Changing
        // this spinner only saves the choice; the system TIME_12_24 value is written when the time
        // zone changes.
        val hour24 = HmiSharePreferenceUtils.get24HourClock()
        val typeList = resources.getStringArray(R.array.select24HourClock).toList()
        val arrayAdapter = arrayLanguageAdapter(typeList)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_language)
        bindingSafe?.sp24HourClock?.adapter = arrayAdapter
        bindingSafe?.sp24HourClock?.setSelection(hour24)
        bindingSafe?.sp24HourClock?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (position != HmiSharePreferenceUtils.get24HourClock()) {
                    HmiSharePreferenceUtils.set24HourClock(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
    /**
     * 设置spinner选中项
     */
    private fun getSelection(language: Int): Int {
        // Inverse of the table in setSelectLanguage: host code 13 gives position 8, and
        // setSelectLanguage(8) gives 13. Unknown codes, -1 included, give position 0.
        return when (language) {
            1 -> 1
            8 -> 2
            5 -> 3
            4 -> 4
            9 -> 5
            14 -> 6
            10 -> 7
            13 -> 8
            12 -> 9
            11 -> 10
            15 -> 11
            16 -> 12
            17 -> 13
            18 -> 14
            else -> 0
        }
    }


}
