/*
 * Builds the JSON request body for a camera videoIn setConfig call. It takes a camera
 * configuration read earlier and changes only the focus mode. Both public builders write the same
 * session, id, call and params envelope. Under table, the scene's settings sit beneath a key equal
 * to the scene name. One builder also resends the imageEnhancement block, while the other sends
 * focus alone. Private helpers turn each nullable config object into a JSONObject and fill every
 * missing field with a fixed fallback, so a null response still yields a complete request.
 */
package com.alratia.robot.helpers.ptzHelper

import org.json.JSONObject

object HyCameraConfigJsonBuilder {

    /**
     * Rebuilds focus and imageEnhancement from the response's roadway, with focusMode swapped in.
     * With sceneName "auto" and channel 0, params becomes
     * {"channel":0,"table":{"scene":"auto","auto":{"focus":…,"imageEnhancement":…}}}.
     */
    fun buildFocusModeSetConfigJson(
        response: CameraConfigResponse?,
        session: Long,
        channel: Int = 0,
        sceneName: String = "auto",
        loginId: Int = 2,
        focusMode: String
    ): String {
        // A null response or a null roadway is not an error. Each helper then receives null and
        // writes only its fallback values.
        val roadway = response?.roadway
        // apply runs the puts on the new outer object and returns that object, so toString
        // serialises the whole tree once at the end.
        return JSONObject().apply {
            put("session", session)
            put("id", loginId)
            put(
                "call",
                JSONObject()
                    .put("service", "videoIn")
                    .put("method", "setConfig")
            )
            put(
                "params",
                JSONObject()
                    .put("channel", channel)
                    .put(
                        "table",
                        JSONObject()
                            .put("scene", sceneName)
                            .put(
                                sceneName,
                                JSONObject()
                                    .put(
                                        "focus",
                                        buildFocusJson(
                                            focus = roadway?.focus,
                                            focusMode = focusMode
                                        )
                                    )
                                    .put(
                                        "imageEnhancement",
                                        buildImageEnhancementJson(roadway?.imageEnhancement)
                                    )
                            )
                    )
            )
        }.toString()
    }

    /**
     * 只更新焦距模式，其它字段尽量保持相机原始回显值。
     */
    fun buildFocusModeOnlySetConfigJson(
        response: CameraConfigResponse?,
        session: Long,
        channel: Int = 0,
        sceneName: String = "auto",
        loginId: Int = 2,
        focusMode: String
    ): String {
        val roadway = response?.roadway
        return JSONObject().apply {
            put("session", session)
            put("id", loginId)
            put(
                "call",
                JSONObject()
                    .put("service", "videoIn")
                    .put("method", "setConfig")
            )
            // Same params layout as above, except the scene block holds only the focus key, so no
            // imageEnhancement settings are sent.
            put(
                "params",
                JSONObject()
                    .put("channel", channel)
                    .put(
                        "table",
                        JSONObject()
                            .put("scene", sceneName)
                            .put(
                                sceneName,
                                JSONObject()
                                    .put(
                                        "focus",
                                        buildFocusJson(
                                            focus = roadway?.focus,
                                            focusMode = focusMode
                                        )
                                    )
                            )
                    )
            )
        }.toString()
    }

    /**
     * focusMode always replaces the stored mode. The other five fields echo the camera's values,
     * or fall back to 0, "10cm" or "middle" when they are absent.
     */
    private fun buildFocusJson(
        focus: FocusConfig?,
        focusMode: String
    ): JSONObject {
        return JSONObject()
            .put("initializeLens", focus?.initializeLens ?: 0)
            .put("minFocusLength", focus?.minFocusLength.takeIfNotEmpty("10cm"))
            .put("mode", focusMode)
            .put("ratioLimit", focus?.ratioLimit ?: 0)
            .put("ratioShow", focus?.ratioShow ?: 0)
            .put("sensitivity", focus?.sensitivity.takeIfNotEmpty("middle"))
    }

    /**
     * Every sub-block is built even when imageEnhancement is null, so the request always contains
     * all four keys.
     */
    private fun buildImageEnhancementJson(
        imageEnhancement: ImageEnhancementConfig?
    ): JSONObject {
        return JSONObject()
            .put("dehaze", buildDehazeJson(imageEnhancement?.dehaze))
            .put("denoise", buildDenoiseJson(imageEnhancement?.denoise))
            .put("heatWave", buildHeatWaveJson(imageEnhancement?.heatWave))
            .put(
                "imageStabilization",
                buildImageStabilizationJson(imageEnhancement?.imageStabilization)
            )
    }

    private fun buildDehazeJson(
        dehaze: EnableLevelModeConfig?
    ): JSONObject {
        return JSONObject()
            .put("enable", dehaze?.enable ?: false)
            .put("level", dehaze?.level ?: 0)
            .put("mode", dehaze?.mode.takeIfNotEmpty("close"))
    }

    private fun buildDenoiseJson(
        denoise: DenoiseConfig?
    ): JSONObject {
        return JSONObject()
            .put("enable", denoise?.enable ?: true)
            .put("mode", denoise?.mode.takeIfNotEmpty("triDim"))
            .put(
                "normal",
                JSONObject()
                    .put("level", denoise?.normal?.level ?: 50)
            )
            .put(
                "triDim",
                JSONObject()
                    .put("spectralLevel", denoise?.triDim?.spectralLevel ?: 50)
                    .put("temporalLevel", denoise?.triDim?.temporalLevel ?: 10)
            )
    }

    private fun buildHeatWaveJson(
        heatWave: EnableLevelConfig?
    ): JSONObject {
        return JSONObject()
            .put("enable", heatWave?.enable ?: false)
            .put("level", heatWave?.level ?: 50)
    }

    private fun buildImageStabilizationJson(
        imageStabilization: ImageStabilizationConfig?
    ): JSONObject {
        // Missing values fall back to levelVal 1 and mode 0. Here mode is written as a number, not
        // a string as in the other mode fields.
        return JSONObject()
            .put("levelVal", imageStabilization?.levelVal ?: 1)
            .put("mode", imageStabilization?.mode ?: 0)
    }

    /**
     * Returns the receiver unchanged unless it is null, empty or only whitespace, in which case it
     * returns defaultValue. For example, null.takeIfNotEmpty("close") gives "close".
     */
    private fun String?.takeIfNotEmpty(defaultValue: String): String {
        return if (this.isNullOrBlank()) {
            defaultValue
        } else {
            this
        }
    }
}
