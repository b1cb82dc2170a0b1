/*
 * Models one watermark text entry with colors, alignment, position and free text, plus recording
 * and live-view switches that fall back on other flags when unset. The companion copies a list
 * into the shared HmxConstant list and saves it as JSON in shared preferences.
 */
package com.alratia.robot.model

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.HmxConstant
import com.google.gson.Gson

/**
 * 水印文字信息。
 */
data class TextOverlayItem(
    val id: Int,
    val name: Int = 0,
    var isEnabled: Boolean = true,
    var textColor: Long = 0xFFFFFFFF,
    var backgroundColor: Long = 0xFF0000FF,
    var alignment: String = "Left",
    var positionX: Int = 50,
    var positionY: Int = 50,
    var freeText: String = "",
    // 录制时是否启用水印显示
    var recordingEnabled: Boolean? = null,
    // 预览时是否启用水印
    var liveViewEnabled: Boolean? = null
) {
    constructor() : this(0, 0, true, 0xFFFFFFFF, 0xFF0000FF, "Left", 50, 50, "", null, null)

    // 录制时水印是否开启，未设置时沿用 isEnabled
    fun isRecordingEnabled(): Boolean = recordingEnabled ?: isEnabled

    // 预览时水印是否开启，未设置时沿用录制时的状态
    fun isLiveViewEnabled(): Boolean = liveViewEnabled ?: isRecordingEnabled()

    /**
     * Enabling recording forces live view on, while disabling it leaves live view unchanged, so
     * the preview watermark may stay on.
     */
    fun setRecordingState(enabled: Boolean) {
        recordingEnabled = enabled
        if (enabled) {
            liveViewEnabled = true
        }
        isEnabled = enabled
    }

    /**
     * Disabling live view also turns recording and isEnabled off, while enabling it leaves both
     * untouched.
     */
    fun setLiveViewState(enabled: Boolean) {
        liveViewEnabled = enabled
        if (!enabled) {
            recordingEnabled = false
            isEnabled = false
        }
    }

    companion object {
        val KEY_TEXT_OVERLAY_SETTINGS =
            "SharePreferenceUtilsHmx2ForNsp3ct.KEY_TEXT_OVERLAY_SETTINGS"

        fun setTextOverlaySettings(data: List<TextOverlayItem>?) {
            // A null list leaves memory and storage unchanged, while an empty list clears the
            // in-memory list and stores an empty JSON array.
            if (data == null) return
            HmxConstant.textOverlaySettingParamList.clear()
            data.forEach { item ->
                HmxConstant.textOverlaySettingParamList.add(item)
            }
            val result = Gson().toJson(data)
            BaseApplication.getSharedPreferences().edit()
                .putString(KEY_TEXT_OVERLAY_SETTINGS, result)
                .apply()
        }
    }
}
