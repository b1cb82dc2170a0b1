/*
 * Keeps the app's settings in the shared preferences from BaseApplication, one companion property
 * per setting. Each getter reads the stored value or returns a default, and each setter commits at
 * once. Keys are private strings that start with the package name and are built once, so callers
 * never pass keys themselves. The two key-check functions let code holding a raw key string test
 * it against the external-output keys. BaseApplication's context must be ready before any member
 * is first touched.
 */
package com.alratia.robot.utils

import com.alratia.robot.base.BaseApplication

/**
 * Description :SharedPreferenceUtil、
 */
class SettingSharepreferenceUtil {
    /**
     * Values for externalOutputMode; the getter returns 0 (with OSD) when nothing has been stored
     * yet.
     */
    companion object {
        const val EXTERNAL_OUTPUT_MODE_WITH_OSD = 0
        const val EXTERNAL_OUTPUT_MODE_WITHOUT_OSD = 1
        const val EXTERNAL_OUTPUT_MODE_MIRROR_MAIN = 2

        /**
         * All keys are computed when the companion is first loaded, and each calls
         * BaseApplication.context(), so that context must already exist at that point.
         */
        private val KEY_IS_SPECIALIST_MODEL =
            BaseApplication.context().packageName + "_" + "KEY_IS_SPECIALIST_MODEL_Hmx2ForNsp3ct"

        private val KEY_EXTERNAL_OUTPUT_MODE =
            BaseApplication.context().packageName + "_" + "KEY_EXTERNAL_OUTPUT_MODE_Hmx2ForNsp3ct"

        private val KEY_EXTERNAL_OUTPUT_OSD_USE_DIRECT_RTSP =
            BaseApplication.context().packageName + "_" + "KEY_EXTERNAL_OUTPUT_OSD_USE_DIRECT_RTSP_Hmx2ForNsp3ct"

        private val KEY_MIN_MAX_ROLL_ANGLE_QINGFU =
            BaseApplication.context().packageName + "_" + "KEY_MIN_ANGLE_QINGFU_Hmx2ForNsp3ct"

        private val KEY_MIN_ANGLE_PITCH_QINGFU =
            BaseApplication.context().packageName + "_" + "KEY_MIN_ANGLE_PITCH_QINGFU_Hmx2ForNsp3ct"

        private val KEY_MIN_AIRPRESURE =
            BaseApplication.context().packageName + "_" + "KEY_MIN_AIRPRESURE_Hmx2ForNsp3ct"

        private val KEY_MAX_AIRPRESURE =
            BaseApplication.context().packageName + "_" + "KEY_MAX_AIRPRESURE_Hmx2ForNsp3ct"

        private val KEY_MIN_VOLTAGE =
            BaseApplication.context().packageName + "_" + "KEY_MIN_VOLTAGE_Hmx2ForNsp3ct"

        private val KEY_MAX_VOLTAGE =
            BaseApplication.context().packageName + "_" + "KEY_MAX_VOLTAGE_Hmx2ForNsp3ct"


        /**
         * 是否启用专科模式
         */
        @get:JvmName("getIsSpecialistModelOpen")
        @set:JvmName("setIsSpecialistModelOpen")
        var isSpecialistModelOpen: Boolean
            get() = BaseApplication.getSharedPreferences()
                .getBoolean(KEY_IS_SPECIALIST_MODEL, false)
            set(value) {
                // commit() writes synchronously and blocks the calling thread until the value is
                // saved, and every setter here does the same.
                BaseApplication.getSharedPreferences().edit()
                    .putBoolean(KEY_IS_SPECIALIST_MODEL, value).commit()
            }
        /**
         * 外设输出模式：0=带OSD（默认），1=不带OSD，2=与主屏镜像
         */
        var externalOutputMode: Int
            get() = BaseApplication.getSharedPreferences()
                .getInt(KEY_EXTERNAL_OUTPUT_MODE, EXTERNAL_OUTPUT_MODE_WITH_OSD)
            set(value) {
                // Any Int is stored as given; nothing limits it to the three mode constants, so a
                // read can return other numbers.
                BaseApplication.getSharedPreferences().edit()
                    .putInt(KEY_EXTERNAL_OUTPUT_MODE, value).commit()
            }

        /**
         * Reads false until a value has been stored.
         */
        var externalOutputOsdUseDirectRtsp: Boolean
            get() = BaseApplication.getSharedPreferences()
                .getBoolean(KEY_EXTERNAL_OUTPUT_OSD_USE_DIRECT_RTSP, false)
            set(value) {
                BaseApplication.getSharedPreferences().edit()
                    .putBoolean(KEY_EXTERNAL_OUTPUT_OSD_USE_DIRECT_RTSP, value).commit()
            }

        /**
         * Matches only the mode key; a null key always gives false, because the keys are never
         * null.
         */
        fun isExternalOutputModeKey(key: String?): Boolean {
            return key == KEY_EXTERNAL_OUTPUT_MODE
        }

        /**
         * True for either the mode key or the direct-RTSP key, so a caller can react to both
         * output settings with one check.
         */
        fun isExternalOutputSettingKey(key: String?): Boolean {
            return key == KEY_EXTERNAL_OUTPUT_MODE || key == KEY_EXTERNAL_OUTPUT_OSD_USE_DIRECT_RTSP
        }

        /**
         * Defaults to 15 when unset; the stored key string differs from the constant's name, so
         * match keys by the constant only.
         */
        var minMaxCrawlerRollAngleQingFu: Int
            get() = BaseApplication.getSharedPreferences()
                .getInt(KEY_MIN_MAX_ROLL_ANGLE_QINGFU, 15)
            set(value) {
                BaseApplication.getSharedPreferences().edit()
                    .putInt(KEY_MIN_MAX_ROLL_ANGLE_QINGFU, value).commit()
            }

        var minMaxCrawlerPitchAngleQingFu: Int
            get() = BaseApplication.getSharedPreferences()
                .getInt(KEY_MIN_ANGLE_PITCH_QINGFU, 35)
            set(value) {
                BaseApplication.getSharedPreferences().edit()
                    .putInt(KEY_MIN_ANGLE_PITCH_QINGFU, value).commit()
            }

        /**
         * The min and max pressure values default to 0 and 25 and are stored on their own, with no
         * check that min stays at or below max.
         */
        var minCrawlerPresureAlarm: Int
            get() = BaseApplication.getSharedPreferences()
                .getInt(KEY_MIN_AIRPRESURE, 0)
            set(value) {
                BaseApplication.getSharedPreferences().edit()
                    .putInt(KEY_MIN_AIRPRESURE, value).commit()
            }

        var maxCrawlerPresureAlarm: Int
            get() = BaseApplication.getSharedPreferences()
                .getInt(KEY_MAX_AIRPRESURE, 25)
            set(value) {
                BaseApplication.getSharedPreferences().edit()
                    .putInt(KEY_MAX_AIRPRESURE, value).commit()
            }

        /**
         * The voltage bounds default to 45 and 85, and the same rule applies: neither setter
         * compares the value with the other bound.
         */
        var MIN_VOLTAGE: Int
            get() = BaseApplication.getSharedPreferences()
                .getInt(KEY_MIN_VOLTAGE, 45)
            set(value) {
                BaseApplication.getSharedPreferences().edit()
                    .putInt(KEY_MIN_VOLTAGE, value).commit()
            }

        var max_VOLTAGE: Int
            get() = BaseApplication.getSharedPreferences()
                .getInt(KEY_MAX_VOLTAGE, 85)
            set(value) {
                BaseApplication.getSharedPreferences().edit()
                    .putInt(KEY_MAX_VOLTAGE, value).commit()
            }
    }
}
