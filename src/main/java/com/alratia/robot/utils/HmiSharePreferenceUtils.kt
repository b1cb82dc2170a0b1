/*
 * Keeps HMI settings and last selections in the application's shared preferences, reached through
 * BaseApplication.getSharedPreferences(). Each setting is a getter/setter pair or a Kotlin
 * property tied to one string key. When a key is missing, the read returns a fixed default. Every
 * write opens an editor, puts the value and calls apply, except setControllerType, which calls
 * commit. Nothing is cached in this object: each call reads the store again. Some flags combine a
 * base key with a suffix from the caller, so each suffix keeps its own value.
 */
package com.alratia.robot.utils

import com.alratia.robot.ConstantEnum.ControllerTypeEnum
import com.alratia.robot.ConstantEnum.DevMainTypeEmun
import com.alratia.robot.base.BaseApplication

/**
 * No instance is needed: every member sits in the companion object and is called as
 * HmiSharePreferenceUtils.member.
 */
class HmiSharePreferenceUtils {
    companion object {
        /**
         * Backs recordAlwaysResetDistance; reads fall back to false until a value is written.
         */
        private const val KEY_RECORD_ALWAYS_RESET_DISTANCE = "Hmx2ForNsp3ct.recordAlwaysResetDistance"

        /**
         * A property backed straight by the store. Reading it costs a lookup in the preferences,
         * and writing it calls apply, so later reads in the process already see the new value.
         */
        var recordAlwaysResetDistance: Boolean
            get() = BaseApplication.getSharedPreferences().getBoolean(KEY_RECORD_ALWAYS_RESET_DISTANCE, false)
            set(value) {
                val editor = BaseApplication.getSharedPreferences().edit()
                editor.putBoolean(KEY_RECORD_ALWAYS_RESET_DISTANCE, value)
                editor.apply()
            }

        /**
         * A plain private val rather than const, but it is used the same way as the other keys.
         */
        private val KeyForControllerType =
            "Hmx2ForNsp3ctSharePreferenceUtilsKeyForControllerType"

        /**
         * Returns ControllerTypeEnum.hmiController when no controller type has been saved.
         */
        fun getControllerType(): Int {
            return BaseApplication.getSharedPreferences().getInt(
                KeyForControllerType,
                ControllerTypeEnum.hmiController
            )
        }

        fun setControllerType(which: Int) {
            val editor = BaseApplication.getSharedPreferences().edit()
            editor.putInt(KeyForControllerType, which)
            // commit writes synchronously on the calling thread, unlike apply in every other
            // setter here. The Boolean result it returns is dropped, so a failed write goes
            // unnoticed.
            editor.commit()
        }

        /**
         * Public keys, so other code can read the same entries directly; pid is stored as a Long
         * and sid as an Int.
         */
        val KEY_SelectedItemPid = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_SelectedItemPid"
        val KEY_SelectedItemSid = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_SelectedItemSid"

        //最后选择的 pid 和 sid
        var selectedItemPid: Long
            get() = BaseApplication.getSharedPreferences().getLong(KEY_SelectedItemPid, 0)
            set(value) {
                val editor = BaseApplication.getSharedPreferences().edit()
                editor.putLong(KEY_SelectedItemPid, value)
                editor.apply()
            }

        /**
         * Defaults to 0. A key must always be read with the same type it was written with, because
         * SharedPreferences throws ClassCastException on a type mismatch.
         */
        var selectedItemSid: Int
            get() = BaseApplication.getSharedPreferences().getInt(KEY_SelectedItemSid, 0)
            set(value) {
                val editor = BaseApplication.getSharedPreferences().edit()
                editor.putInt(KEY_SelectedItemSid, value)
                editor.apply()
            }


        /**
         * Public keys for the log path and the tagline, both stored as strings.
         */
        val KEY_LogePath = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_LogePath"
        val KEY_Tagline = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_Tagline"

        /** Slope settings – local storage via SharedPreferences */
        private const val KEY_SlopeShowCurve = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_SlopeShowCurve"

        private const val KEY_SlopeShowTolerance =
            "SharePreferenceUtilsHmx2ForNsp3ct.KEY_SlopeShowTolerance"

        private const val KEY_SlopeShowGrid = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_SlopeShowGrid"

        private const val KEY_SlopeShowPercent =
            "SharePreferenceUtilsHmx2ForNsp3ct.KEY_SlopeShowPercent"

        private const val KEY_SlopeShowHeight = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_SlopeShowHeight"

        private const val KEY_SlopeToleranceOffset =
            "SharePreferenceUtilsHmx2ForNsp3ct.KEY_SlopeToleranceOffset"

        private const val KEY_SlopeIncludeInReport =
            "SharePreferenceUtilsHmx2ForNsp3ct.KEY_SlopeIncludeInReport"

        private const val KEY_SlopeDisplayScale = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_SlopeDisplayScale"

        /**
         * The elvis operator turns a null result from getString into "", so callers always get a
         * non-null path, empty when none is saved.
         */
        fun getLogePath(): String {
            return BaseApplication.getSharedPreferences().getString(KEY_LogePath, "") ?: ""
        }

        fun saveLogePath(path: String) {
            val editor = BaseApplication.getSharedPreferences().edit()
            editor.putString(KEY_LogePath, path)
            editor.apply()
        }


        /**
         * The parameter is named path, but the value is stored under KEY_Tagline.
         */
        fun saveTagline(path: String) {
            val editor = BaseApplication.getSharedPreferences().edit()
            editor.putString(KEY_Tagline, path)
            editor.apply()
        }

        /**
         * Falls back to "" when unset, but unlike getLogePath the nullable String? from getString
         * is passed on, so callers must handle null.
         */
        fun getTagline(): String? {
            return BaseApplication.getSharedPreferences().getString(KEY_Tagline, "")
        }

        /** [x, y, px, py] */
        fun getSlopeDisplayScale(): FloatArray {
            // The four values are kept under separate keys, KEY_SlopeDisplayScale plus ".x", ".y",
            // ".px" and ".py". With nothing saved, the result is [1f, 1f, 0.5f, 0.5f], in the
            // order shown in the doc comment.
            val sp = BaseApplication.getSharedPreferences()
            return floatArrayOf(
                sp.getFloat("${KEY_SlopeDisplayScale}.x", 1f),
                sp.getFloat("${KEY_SlopeDisplayScale}.y", 1f),
                sp.getFloat("${KEY_SlopeDisplayScale}.px", 0.5f),
                sp.getFloat("${KEY_SlopeDisplayScale}.py", 0.5f)
            )
        }

        /**
         * All four puts go through one editor and one apply, so the four values are written
         * together.
         */
        fun setSlopeDisplayScale(x: Float, y: Float, px: Float, py: Float) {
            val editor = BaseApplication.getSharedPreferences().edit()
            editor.putFloat("${KEY_SlopeDisplayScale}.x", x)
            editor.putFloat("${KEY_SlopeDisplayScale}.y", y)
            editor.putFloat("${KEY_SlopeDisplayScale}.px", px)
            editor.putFloat("${KEY_SlopeDisplayScale}.py", py)
            editor.apply()
        }

        /**
         * The curve, tolerance, grid, height and include-in-report flags default to true.
         */
        fun getSlopeShowCurve(): Boolean {
            return BaseApplication.getSharedPreferences().getBoolean(KEY_SlopeShowCurve, true)
        }

        fun setSlopeShowCurve(value: Boolean) {
            val editor = BaseApplication.getSharedPreferences().edit()
            editor.putBoolean(KEY_SlopeShowCurve, value)
            editor.apply()
        }

        fun getSlopeShowTolerance(): Boolean {
            return BaseApplication.getSharedPreferences().getBoolean(KEY_SlopeShowTolerance, true)
        }

        fun setSlopeShowTolerance(value: Boolean) {
            val editor = BaseApplication.getSharedPreferences().edit()
            editor.putBoolean(KEY_SlopeShowTolerance, value)
            editor.apply()
        }

        fun getSlopeShowGrid(): Boolean {
            return BaseApplication.getSharedPreferences().getBoolean(KEY_SlopeShowGrid, true)
        }

        fun setSlopeShowGrid(value: Boolean) {
            val editor = BaseApplication.getSharedPreferences().edit()
            editor.putBoolean(KEY_SlopeShowGrid, value)
            editor.apply()
        }

        fun getSlopeShowPercent(): Boolean {
            // The only slope display flag that defaults to false.
            return BaseApplication.getSharedPreferences().getBoolean(KEY_SlopeShowPercent, false)
        }

        fun setSlopeShowPercent(value: Boolean) {
            val editor = BaseApplication.getSharedPreferences().edit()
            editor.putBoolean(KEY_SlopeShowPercent, value)
            editor.apply()
        }

        fun getSlopeShowHeight(): Boolean {
            return BaseApplication.getSharedPreferences().getBoolean(KEY_SlopeShowHeight, true)
        }

        fun setSlopeShowHeight(value: Boolean) {
            val editor = BaseApplication.getSharedPreferences().edit()
            editor.putBoolean(KEY_SlopeShowHeight, value)
            editor.apply()
        }

        /**
         * The offset is kept as text with default "30". No number check happens here, so the
         * caller parses it.
         */
        fun getSlopeToleranceOffset(): String {
            return BaseApplication.getSharedPreferences().getString(KEY_SlopeToleranceOffset, "30") ?: "30"
        }

        fun setSlopeToleranceOffset(value: String) {
            val editor = BaseApplication.getSharedPreferences().edit()
            editor.putString(KEY_SlopeToleranceOffset, value)
            editor.apply()
        }

        fun getSlopeIncludeInReport(): Boolean {
            return BaseApplication.getSharedPreferences().getBoolean(KEY_SlopeIncludeInReport, true)
        }

        fun setSlopeIncludeInReport(value: Boolean) {
            val editor = BaseApplication.getSharedPreferences().edit()
            editor.putBoolean(KEY_SlopeIncludeInReport, value)
            editor.apply()
        }

        /** 1:24小时; 0:12小时 */
        val KEY_24HourClock = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_24HourClock"

        /**
         * Stores any Int without checking it against the 1/0 meaning in the comment above.
         */
        fun set24HourClock(format: Int) {
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putInt(KEY_24HourClock, format)
            sp.apply()
        }

        /**
         * Defaults to 1 when nothing is saved.
         */
        fun get24HourClock(): Int {
            return BaseApplication.getSharedPreferences().getInt(KEY_24HourClock, 1)
        }



        val KEY_SelectsUnit = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_SelectsUnit"
        fun setSelectsUnit(value: Int){
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putInt(KEY_SelectsUnit,value)
            sp.apply()
        }

        /**
         * Defaults to 0; stored values are not range-checked.
         */
        fun getSelectsUnit(): Int {
            return  BaseApplication.getSharedPreferences().getInt(KEY_SelectsUnit, 0)
        }

        /** Lift height display: LIFT_HEIGHT_UNIT_LENGTH or LIFT_HEIGHT_UNIT_PERCENT */
        val KEY_LiftHeightUnit = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_LiftHeightUnit"
        const val LIFT_HEIGHT_UNIT_LENGTH = 0
        const val LIFT_HEIGHT_UNIT_PERCENT = 1

        fun setLiftHeightUnit(value: Int) {
            val sp = BaseApplication.getSharedPreferences().edit()
            // Clamped before storing: 5 is saved as 1, and -3 as 0.
            sp.putInt(KEY_LiftHeightUnit, value.coerceIn(0, 1))
            sp.apply()
        }

        fun getLiftHeightUnit(): Int {
            // Clamped again on read, so an out-of-range value stored under this key still comes
            // back as 0 or 1.
            return BaseApplication.getSharedPreferences().getInt(KEY_LiftHeightUnit, LIFT_HEIGHT_UNIT_LENGTH).coerceIn(0, 1)
        }

        /** Inclination text display: degree, percent, permille (‰). 0=° 1=% 2=‰ */
        val KEY_InclinationTextUnit = "SharePreferenceUtilsHmx2ForNsp3ct.KEY_InclinationTextUnit"
        const val INCLINATION_TEXT_UNIT_DEGREE = 0
        const val INCLINATION_TEXT_UNIT_PERCENT = 1
        const val INCLINATION_TEXT_UNIT_PERMILLE = 2

        fun setInclinationTextUnit(value: Int) {
            val sp = BaseApplication.getSharedPreferences().edit()
            // Clamped to 0..2 before storing, so 7 is saved as 2.
            sp.putInt(KEY_InclinationTextUnit, value.coerceIn(0, 2))
            sp.apply()
        }

        fun getInclinationTextUnit(): Int {
            // No clamp on read, unlike getLiftHeightUnit, so a stored value outside 0..2 is
            // returned unchanged.
            return BaseApplication.getSharedPreferences().getInt(KEY_InclinationTextUnit, INCLINATION_TEXT_UNIT_DEGREE)
        }


        val KEY_SYSTEM_BRIGHTNESS = "SharePreferenceUtilsHmx2ForNsp3ctKEY_System_BrightnessSeekBar"
        fun setBrightnessSeekBar(pro:Int){
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putInt(KEY_SYSTEM_BRIGHTNESS,pro)
            sp.apply()
        }
        fun getBrightnessSeekBar(): Int {
            // Defaults to 60; the value is stored and returned as-is, with no range check.
            return  BaseApplication.getSharedPreferences().getInt(KEY_SYSTEM_BRIGHTNESS, 60)
        }

        val KEY_SwitchAutoPause = "SharePreferenceUtilsHmx2ForNsp3ctKEY_SwitchAutoPause"

        fun setSwitchAutoPause(value: Boolean) {
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putBoolean(KEY_SwitchAutoPause, value)
            sp.apply()
        }

        fun getSwitchAutoPause(): Boolean {
            // Defaults to false.
            return BaseApplication.getSharedPreferences().getBoolean(KEY_SwitchAutoPause,false)
        }
        val KEY_isProjectName = "SharePreferenceUtilsHmx2ForNsp3ctKEY_isProjectName"
        /**
         * 是否 追加文件名
         */


        fun isProjectName(suffix: String, isField: Boolean) {
            // The key is KEY_isProjectName with the suffix appended, so each distinct suffix has
            // its own flag; an empty suffix uses the bare key. This two-argument overload writes,
            // and the one-argument overload reads.
            val fd = KEY_isProjectName + suffix
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putBoolean(fd, isField)
            sp.apply()
        }

        fun isProjectName(suffix: String): Boolean {
            val fd = KEY_isProjectName + suffix
            // Defaults to false for a suffix that was never written.
            return BaseApplication.getSharedPreferences().getBoolean(fd, false)
        }

        val KEY_isLocation = "SharePreferenceUtilsHmx2ForNsp3ctKEY_isLocation"
        /**
         * 是否 追加地址
         */


        fun isLocation(suffix: String, isField: Boolean) {
            // Same suffix scheme as isProjectName. The matching read overload, which defaults to
            // true, sits below getPictureFormat.
            val fd = KEY_isLocation + suffix
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putBoolean(fd, isField)
            sp.apply()
        }

        val KEY_PictureFormat = "SharePreferenceUtilsHmx2ForNsp3ctKEY_PictureFormat"
        /**
         * With no argument it stores 0, the same value getPictureFormat returns when nothing is
         * saved.
         */
        fun setPictureFormat(format: Int = 0) {
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putInt(KEY_PictureFormat, format)
            sp.apply()
        }

        fun getPictureFormat(): Int {
            return BaseApplication.getSharedPreferences().getInt(KEY_PictureFormat, 0)
        }

        fun isLocation(suffix: String): Boolean {
            val fd = KEY_isLocation + suffix
            // Defaults to true, unlike the project-name and manhole flags, which default to false.
            return BaseApplication.getSharedPreferences().getBoolean(fd, true)
        }

        val KEY_isManholeReference = "SharePreferenceUtilsHmx2ForNsp3ctKEY_isManholeReference"
        /**
         * 是否 追加井号
         */


        fun isManholeReference(suffix: String, isField: Boolean) {
            // Suffix-keyed like the others; the read overload below defaults to false.
            val fd = KEY_isManholeReference + suffix
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putBoolean(fd, isField)
            sp.apply()
        }

        fun isManholeReference(suffix: String): Boolean {
            val fd = KEY_isManholeReference + suffix
            return BaseApplication.getSharedPreferences().getBoolean(fd, false)
        }

        val KEY_RollSafety = "SharePreferenceUtilsHmx2ForNsp3ctKEY_RollSafety"
        /**
         * 横滚安全值
         */


        fun setRollSafety(roll: Int) {
            // Stored without a range check.
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putInt(KEY_RollSafety, roll)
            sp.apply()
        }

        fun getRollSafety(): Int {
            // Defaults to 15 when unset.
            return BaseApplication.getSharedPreferences().getInt(KEY_RollSafety, 15)
        }

        val KEY_CrawlerMaxMotor = "SharePreferenceUtilsHmx2ForNsp3ctKEY_CrawlerMaxMotor"

        /**
         * 爬虫最大电机
         */
        fun setCrawlerMaxMotor(maxMotor: Int) {
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putInt(KEY_CrawlerMaxMotor, maxMotor)
            sp.apply()
        }

        fun getCrawlerMaxMotor(): Int {
            // Defaults to 4500 when unset.
            return BaseApplication.getSharedPreferences().getInt(KEY_CrawlerMaxMotor, 4500)
        }

        val KEY_AutoUpdateSoftware = "SharePreferenceUtilsHmx2ForNsp3ctKEY_AutoUpdateSoftware"
        /**
         * 是否自动更新软件
         */
        fun setAutoUpdateSoftware(auto: Boolean) {
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putBoolean(KEY_AutoUpdateSoftware, auto)
            sp.apply()
        }

        fun getAutoUpdateSoftware(): Boolean {
            // Defaults to true, so this flag reads as on until it is turned off.
            return BaseApplication.getSharedPreferences().getBoolean(KEY_AutoUpdateSoftware, true)
        }


        val KEY_LastCableDevType = "SharePreferenceUtilsHmx2ForNsp3ctKEY_LastCableDevType"
        /**
         * 最后的管线设备类型
         */
        fun setLastCableDevType(type: Int) {
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putInt(KEY_LastCableDevType, type)
            sp.apply()
        }

        fun getLastCableDevType(): Int {
            // Falls back to DevMainTypeEmun.devCctv when no type has been saved.
            return BaseApplication.getSharedPreferences().getInt(KEY_LastCableDevType, DevMainTypeEmun.devCctv)
        }

        val KEY_DamagedTemplate = "SharePreferenceUtilsHmx2ForNsp3ctKEY_DamagedTemplate"
        /**
         * 病害模板
         */
        fun setDamagedTemplate(info: String) {
            // The whole template is kept as one string; its format is not checked or parsed here.
            val sp = BaseApplication.getSharedPreferences().edit()
            sp.putString(KEY_DamagedTemplate, info)
            sp.apply()
        }

        fun getDamagedTemplate(): String {
            // Returns "" when no template is saved, turning a null from getString into an empty
            // string.
            return BaseApplication.getSharedPreferences().getString(KEY_DamagedTemplate, "") ?: ""
        }
    }
}
