/*
 * Keeps device settings in the application's SharedPreferences through a companion object of
 * getter and setter pairs, each tied to a constant key, with each getter returning a fixed default
 * when nothing is stored. Motion-speed percentages are stored per hardware profile:
 * getMotionSpeedProfileKey builds a key from live crawler and camera data, the speed reader and
 * writer add the MotionSpeed name and keep values in 10..100 on the item's step, and
 * scaleCrawlerJoystick applies the two crawler percentages to joystick values. The drop-down flag
 * is also mirrored into a lazily created Compose state. fatoryReset writes defaults back, rebuilds
 * a shared overlay list and then calls restartAfterFactoryReset, which runs a root shell to clear
 * or stop the package and launch it again.
 */
package com.alratia.robot.utils

import android.annotation.SuppressLint
import android.os.Process
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.edit
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.CameraInfoLiveData
import org.json.JSONArray
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 用于国际版本差异化需求SharePreference
 */
class HmxAbroadSharepreferenceUtil {
    companion object {

        /** 下拉框是否显示代码  */
        private const val KEY_DROPDOWN_SHOW_CODES = "Hmx2ForNsp3ctKEY_DROPDOWN_SHOW_CODES"
        /**
         * The state is created on the first read of dropdownShowCodes and seeded from the stored
         * flag; Compose code that reads getDropdownShowCodes recomposes when the setter changes
         * the value.
         */
        private val dropdownShowCodesDelegate = lazy {
            mutableStateOf(
                BaseApplication.getSharedPreferences().getBoolean(KEY_DROPDOWN_SHOW_CODES, false)
            )
        }

        private val dropdownShowCodes: MutableState<Boolean> by dropdownShowCodesDelegate

        /**
         * Returns the in-memory state rather than reading preferences again, so only writes made
         * through setDropdownShowCodes are seen after the first access.
         */
        fun getDropdownShowCodes() = dropdownShowCodes.value

        fun setDropdownShowCodes(value: Boolean) {
            val sp = BaseApplication.getSharedPreferences()
            // edit{} from core-ktx applies asynchronously by default; the state is set right
            // afterwards so the UI gets the new value without waiting for the disk write.
            sp.edit{
                putBoolean(KEY_DROPDOWN_SHOW_CODES,value)
            }
            dropdownShowCodes.value = value
        }


        /**
         * 相机播放模式
         */
        private const val KEY_CAMERA_PLAYMODEL_CHOOSE =
            "Hmx2ForNsp3ctKEY_CAMERA_PLAYMODEL_CHOOSE"
        /**
         * Falls back to HmxEmun.KEY_CAMERA_PLAYMODEL_CAM_IN_CAM when no mode has been saved.
         */
        @SuppressLint("CommitPrefEdits")
        fun getCameraPlaymodelChoose(): Int {
            return BaseApplication.getSharedPreferences().getInt(
                KEY_CAMERA_PLAYMODEL_CHOOSE,
                HmxEmun.KEY_CAMERA_PLAYMODEL_CAM_IN_CAM
            )
        }

        @SuppressLint("CommitPrefEdits")
        fun setCameraPlaymodelChoose(cameraPlaymodelChoose: Int) {
            // commit() writes synchronously on the calling thread, unlike the edit{} and apply()
            // writers elsewhere in this class.
            BaseApplication.getSharedPreferences().edit()
                .putInt(KEY_CAMERA_PLAYMODEL_CHOOSE, cameraPlaymodelChoose).commit()
        }

        /**
         * 信标频率选择
         */
        private const val KEY_SONDES_FREQUENCY_CHOOSE =
            "Hmx2ForNsp3ctKEY_SONDES_FREQUENCY_CHOOSE"

        @SuppressLint("CommitPrefEdits")
        fun getSondeFrequencyChoose(): Int {
            // Falls back to ControlArgs.sonds512Hz when no frequency has been saved.
            return BaseApplication.getSharedPreferences().getInt(KEY_SONDES_FREQUENCY_CHOOSE,
                ControlArgs.sonds512Hz)
        }

        @SuppressLint("CommitPrefEdits")
        fun setSondeFrequencyChoose(sondeFrequencyChoose: Int) {
            BaseApplication.getSharedPreferences().edit()
                .putInt(KEY_SONDES_FREQUENCY_CHOOSE, sondeFrequencyChoose).commit()
        }

        /**
         * 胎径选择
         */
        private const val KEY_WHEELSIZE_REMIND =
            "Hmx2ForNsp3ctKEY_WHEELSIZE_REMIND"
        @SuppressLint("CommitPrefEdits")
        fun getWheelSizeRemind(): Int {
            // Falls back to 65 when no wheel size has been stored.
            return BaseApplication.getSharedPreferences().getInt(
                KEY_WHEELSIZE_REMIND, 65)
        }

        @SuppressLint("CommitPrefEdits")
        fun setWheelSizeRemind(sizeRemind: Int) {
            BaseApplication.getSharedPreferences().edit()
                .putInt(KEY_WHEELSIZE_REMIND, sizeRemind).commit()
        }

        /**
         * Returns null unless both live-data objects hold values, the crawler is online,
         * deviceKind and typeNum are non-negative, both versions are non-blank and protocolType is
         * 1 or 2; the speed getter treats null as "use the enum default".
         */
        fun getMotionSpeedProfileKey(): String? {
            val basic = T100CrawlInfoLiveData.getInstance().value ?: return null
            val cam = CameraInfoLiveData.getInstance().value ?: return null
            if (!basic.crawlStateOnline || basic.crawlInfo.deviceKind < 0 || cam.typeNum < 0) return null
            if (basic.basePlateInfo.version.isBlank() || basic.ptzInfo.version.isBlank()) return null
            if (basic.protocolType !in listOf(1, 2)) return null

            // The key is the prefix plus the JSON array text of the five fields, e.g. protocol 1,
            // kind 3, camera 2 and versions "1.0" and "2.0" give the prefix followed by
            // [1,3,2,"1.0","2.0"], so a change in any of them selects a separate set of stored
            // speeds.
            return "Hmx2ForNsp3ct_motion_speed_" + JSONArray(listOf(
                basic.protocolType,
                basic.crawlInfo.deviceKind,
                cam.typeNum,
                basic.basePlateInfo.version,
                basic.ptzInfo.version
            ))
        }


        /**
         * The default argument rebuilds the profile key on every call; pass one key when reading
         * several speeds so they all come from the same profile.
         */
        fun getMotionSpeedPercent(
            speed: MotionSpeed,
            profileKey: String? = getMotionSpeedProfileKey()
        ): Int {
            // Without a profile the enum default is returned as is, without the clamp or step
            // rounding.
            if (profileKey == null) return speed.defaultPercent
            // Stored under profileKey + enum name, then clamped to 10..100 and rounded down to a
            // multiple of step, e.g. a stored 57 for CAMERA_ROTATE (step 10) gives 50, and 5
            // becomes 10.
            val value = BaseApplication.getSharedPreferences().getInt(profileKey + speed.name, speed.defaultPercent)
                .coerceIn(10, 100)

            return value / speed.step * speed.step

        }

        /**
         * All entries are written in one edit so they are applied together, with the same clamp
         * and step rounding as the reader, so saved values read back unchanged.
         */
        fun saveMotionSpeedPercents(
            profileKey: String,
            values: Map<MotionSpeed, Int>
        ){
            val sp = BaseApplication.getSharedPreferences()
            sp.edit {
                values.forEach { (speed, value) ->
                    putInt(profileKey + speed.name,
                        value.coerceIn(10, 100) / speed.step * speed.step)
                }
            }
        }

        /**
         * Builds the profile key once and uses it for both percentages.
         */
        fun scaleCrawlerJoystick(x: Int, y: Int): Pair<Int, Int> {
            val profile = getMotionSpeedProfileKey()

            val turnPercent = getMotionSpeedPercent(MotionSpeed.CRAWLER_TURN, profile)
            // Example: turn at 50% turns x = 200 into (200-128)*50/100+128 = 164; drive at 100%
            // leaves y unchanged. Integer division truncates toward zero.
            val drivePercent = getMotionSpeedPercent(MotionSpeed.CRAWLER_DRIVE, profile)

            // 以128为中心按百分比缩放摇杆偏移
            return Pair((x - 128) * turnPercent / 100 + 128, (y - 128) * drivePercent / 100 + 128)
        }

        /**
         * True only for the four ControlArgs 360 PTZ actions listed.
         */
        fun is360SpeedAction(action: Int): Boolean = action == ControlArgs.ptz_setLeft360BackStart ||
                        action == ControlArgs.ptz_setRight360BackStart ||
                        action == ControlArgs.ptz_setLeft360BackZero ||
                        action == ControlArgs.ptz_setRight360BackZero


        /**
         * 履带超倾翻
         */
        private const val KEY_CrawlerOverTurenAlarm = "Hmx2ForNsp3ctKEY_CrawlerOverTurenAlarm"

        @SuppressLint("CommitPrefEdits")
        fun getCrawlerOverTurnAlarm(): Boolean {
            // Defaults to true, so the alarm stays on until it is switched off.
            return BaseApplication.getSharedPreferences().getBoolean(
                KEY_CrawlerOverTurenAlarm,
                true
            )
        }

        @SuppressLint("CommitPrefEdits")
        fun setCrawlerOverTurnAlarm(b: Boolean) {
            BaseApplication.getSharedPreferences().edit()
                .putBoolean(KEY_CrawlerOverTurenAlarm, b).commit()
        }

        /**
         * 快捷键设置
         */
        private const val KEY_QuickMenuMacroList = "Hmx2ForNsp3ctKEY_QuickMenuMacroList"

        @SuppressLint("CommitPrefEdits")
        fun getQuickMenuMacroList(): String {
            // Returns an empty string when nothing has been stored; the format of the text is up
            // to callers.
            return BaseApplication.getSharedPreferences().getString(
                KEY_QuickMenuMacroList,
                ""
            ).toString()
        }

        @SuppressLint("CommitPrefEdits")
        fun setQuickMenuMacroList(value: String) {
            BaseApplication.getSharedPreferences().edit()
                .putString(KEY_QuickMenuMacroList, value).commit()
        }

        /**
         *履带超倾翻角度 设置
         */
        private const val KEY_CrawlerOverTurnAngle = "Hmx2ForNsp3ctKEY_CrawlerOverTurnAngle"

        @SuppressLint("CommitPrefEdits")
        fun getCrawlerOverTurnAngle(): Int {
            // Defaults to 15, the same value fatoryReset writes back.
            return BaseApplication.getSharedPreferences().getInt(
                KEY_CrawlerOverTurnAngle,
                15
            )
        }

        @SuppressLint("CommitPrefEdits")
        fun setCrawlerOverTurnAngle(angle: Int) {
            BaseApplication.getSharedPreferences().edit()
                .putInt(KEY_CrawlerOverTurnAngle, angle).commit()
        }


        /**
         * 缆盘速度记忆
         */
        private const val KEY_CableDrumSpeedRemenber = "Hmx2ForNsp3ctKEY_CableDrumSpeedRemenber"

        @SuppressLint("CommitPrefEdits")
        fun getCableDrumSpeedRemenber(): Int {
            // Defaults to 30, the value fatoryReset restores.
            return BaseApplication.getSharedPreferences().getInt(
                KEY_CableDrumSpeedRemenber,
                30
            )
        }

        @SuppressLint("CommitPrefEdits")
        fun setCableDrumSpeedRemenber(speed: Int) {
            BaseApplication.getSharedPreferences().edit()
                .putInt(KEY_CableDrumSpeedRemenber, speed).commit()
        }

        /**
         *设置自动收缆功能
         */
        private const val KEY_CableDrumRetractAutoStop = "Hmx2ForNsp3ctKEY_CableDrumRetractAutoStop"

        @SuppressLint("CommitPrefEdits")
        fun getCableDrumRetractAutoStop(): Boolean {
            return BaseApplication.getSharedPreferences().getBoolean(
                KEY_CableDrumRetractAutoStop,
                false
            )
        }

        @SuppressLint("CommitPrefEdits")
        fun setCableDrumRetractAutoStop(b: Boolean) {
            BaseApplication.getSharedPreferences().edit()
                .putBoolean(KEY_CableDrumRetractAutoStop, b).commit()
        }


        /**
         * 设置自动收缆  默认位置
         */
        private const val KEY_CableDrumRetractAutoStopValue =
            "Hmx2ForNsp3ctKEY_CableDrumRetractAutoStopValue"

        @SuppressLint("CommitPrefEdits")
        fun getCableDrumRetractAutoStopValue(): Float {
            // Defaults to 2.0f, which fatoryReset also restores.
            return BaseApplication.getSharedPreferences().getFloat(
                KEY_CableDrumRetractAutoStopValue,
                2.0f
            )
        }

        @SuppressLint("CommitPrefEdits")
        fun setCableDrumRetractAutoStopValue(value: Float) {
            BaseApplication.getSharedPreferences().edit()
                .putFloat(KEY_CableDrumRetractAutoStopValue, value).commit()
        }


        /**
         * hmx2屏幕翻转
         */
        private const val KEY_HmxScreenOverTurn = "Hmx2ForNsp3ctKEY_HmxScreenOverTurn"

        @SuppressLint("CommitPrefEdits")
        fun getHmxScreenOverTurn(): Boolean {
            // Defaults to false; fatoryReset writes false back as well.
            return BaseApplication.getSharedPreferences().getBoolean(
                KEY_HmxScreenOverTurn,
                false
            )
        }

        @SuppressLint("CommitPrefEdits")
        fun setHmxScreenOverTurn(b: Boolean) {
            BaseApplication.getSharedPreferences().edit()
                .putBoolean(KEY_HmxScreenOverTurn, b).commit()
        }

        //摄像头控制项
        val KEY_CAmera_Ctr = "Hmx2ForNsp3ctKEY_CAERA_Control"

        @SuppressLint("CommitPrefEdits")
        fun setCameraCtroList(list: List<Int>) {
            // Turning the list into a Set drops duplicates and order, e.g. [3,1,3] is stored as
            // {"1","3"}, so the getter may return the items in a different order.
            val stringList: Set<String> =
                list.map { it.toString() }.toSet()
            // apply() writes asynchronously, unlike the commit() setters above.
            BaseApplication.getSharedPreferences().edit()
                .putStringSet(
                    KEY_CAmera_Ctr,
                    stringList
                ).apply()
        }

        @SuppressLint("CommitPrefEdits")
        fun getCameraCtroList():MutableList<Int> {
            // With nothing stored the result is [1]; each entry is parsed with toInt(), which
            // throws NumberFormatException if a non-numeric string is stored under this key.
            val stringList = BaseApplication.getSharedPreferences()
                .getStringSet(KEY_CAmera_Ctr, setOf("1"))!!.toList()
            return stringList.map { it.toInt() }.toMutableList()
        }

        //显示时长
        val KEY_DisPlay_Time = "Hmx2ForNsp3ctKEY_DisPlay_Time"

        /**
         * Uses the asynchronous edit{} form; getDisPlayime reads the same key with a default of 5.
         */
        fun setKDisPlayime(delayTime:Int) {
            val mPresences = BaseApplication.getSharedPreferences()
            mPresences.edit {
                putInt(KEY_DisPlay_Time, delayTime)
            }
        }


        @SuppressLint("CommitPrefEdits")
        fun getDisPlayime():Int {
            val mPresences = BaseApplication.getSharedPreferences()
            return mPresences.getInt(KEY_DisPlay_Time, 5)
        }

    /**
     * 恢复出厂设置后重启应用，clearAppData为true时同时清除应用数据
     */
    @Throws(IOException::class, InterruptedException::class)
    fun restartAfterFactoryReset(clearAppData: Boolean = false) {
        // The package name may hold only letters, digits, dots and underscores because it is
        // placed inside single quotes in the shell script. The package must also have a launcher
        // activity for the final am start to work. Either failed check throws before anything is
        // changed.
        val context = BaseApplication.context()
        val packageName = context.packageName
        require(packageName.matches(Regex("[A-Za-z0-9._]+"))) {
            "Invalid package name"
        }
        checkNotNull(context.packageManager.getLaunchIntentForPackage(packageName)) {
            "No launch activity"
        }

        // 恢复导航栏显示
        HmxConstant.getHmxCalnetecObj()?.apply {
            // Runs only when HmxConstant returns an object; a null result skips this step.
            showNavigationBar()
            navigationBarSlideShow(true)
        }

        // pm clear wipes the package's data and stops it; am force-stop only stops it.
        val command = if (clearAppData) "pm clear" else "am force-stop"

        // 恢复出厂设置Exec
        val process = ProcessBuilder(
            "su"
        )
            .redirectErrorStream(true)
            .start()
        try {
            process.outputStream.bufferedWriter().use {
                // The script exits 1 unless it runs as uid 0 and exits 2 if setsid is missing. It
                // writes its own PID into each writable cgroup.procs file listed. It exits 3
                // unless grep finds no line for this app's uid in /proc/self/cgroup (status 1), so
                // the shell that stops and relaunches the package is outside the app's own uid
                // group. The setsid shell then runs the chosen command and the launcher start in a
                // new session. The appended newline ends the heredoc's closing delimiter line.
                it.write( """
                    [ "$(id -u)" = 0 ] || exit 1
                    command -v setsid >/dev/null || exit 2
                    for group in /acct/cgroup.procs /dev/memcg/cgroup.procs /dev/memcg/apps/cgroup.procs /sys/fs/cgroup/cgroup.procs; do
                        [ ! -w "${'$'}group" ] || echo $$ > "${'$'}group"
                    done
                    grep -q '/uid_${Process.myUid()}/' /proc/self/cgroup
                    [ "$?" = 1 ] || exit 3
                    exec setsid /system/bin/sh <<'HMX_FACTORY_RESET' >/dev/null 2>&1
                    $command --user current '$packageName' || exit 4
                    am start --user current -a android.intent.action.MAIN -c android.intent.category.LAUNCHER -p '$packageName' || {
                        log -p e -t HmxFactoryReset 'Failed to restart app'
                        exit 5
                    }
                    HMX_FACTORY_RESET
                """.trimIndent() + "\n" )
            }
            // Waits at most 10 seconds; on timeout the message block destroys the process forcibly
            // before check throws IllegalStateException.
            check(process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly()
                "Factory reset command timed out"
            }
            // redirectErrorStream merged stderr into this stream, so output holds both and goes
            // into the failure message when the exit value is not zero.
            val output = process.inputStream.bufferedReader().use { it.readText().trim() }
            check(process.exitValue() == 0) { "Factory reset command failed: exit=${process.exitValue()}, output=$output" }
        } catch (e: Exception) {
            // Every failure inside the try, including the check failures, is logged and rethrown;
            // finally destroys the process in every case.
            Log.e("HmxFactoryReset", "恢复出厂重启命令失败", e)
            throw e
        } finally {
            process.destroy()
        }
    }

        /**
    * 恢复出厂设置
    */
        @Throws(IOException::class, InterruptedException::class)
        fun fatoryReset(){
            // Sets this class's values to the same numbers their getters use as defaults; each of
            // these setters uses commit(), so they are written before the restart command runs.
            setHmxScreenOverTurn(false)
            setCableDrumRetractAutoStopValue(2.0f)
            setCableDrumSpeedRemenber(30)
            setCrawlerOverTurnAngle(15)
            HmiSharePreferenceUtils.setCrawlerMaxMotor(10)
            HmiSharePreferenceUtils.setBrightnessSeekBar(60)
            HmiSharePreferenceUtils.set24HourClock(1)
            HmiSharePreferenceUtils.setSelectsUnit(0)
            HmiSharePreferenceUtils.setInclinationTextUnit(0)
            // The stored overlay settings are normalized and copied into
            // HmxConstant.textOverlaySettingParamList, which is cleared first so no old entries
            // remain.
            val mList = HmxDnOverLayoutUtil.normalizeTextOverlaySettings(HmxDnOverLayoutUtil.getTextOverlaySettings())
            HmxConstant.textOverlaySettingParamList.clear()
            mList.forEach { HmxConstant.textOverlaySettingParamList.add(it) }

            // 最后重启并清除app数据确保生效
            restartAfterFactoryReset(clearAppData = true)
        }
    }

    /**
     * 运动速度项，默认百分比与调节步长
     */
    enum class MotionSpeed(val defaultPercent: Int = 100, val step: Int = 1) {
        /**
         * Default 100% with step 1, so any whole percentage from 10 to 100 is kept.
         */
        CRAWLER_DRIVE,
        CRAWLER_TURN,
        /**
         * Step 10, so values are rounded down to multiples of ten within 10..100.
         */
        CAMERA_ROTATE(step = 10),
        CAMERA_TILT(step = 10),
        /**
         * Defaults to 40% with step 10; stored values snap to 10, 20 … 100.
         */
        MACRO_360(40, 10)
    }
}
