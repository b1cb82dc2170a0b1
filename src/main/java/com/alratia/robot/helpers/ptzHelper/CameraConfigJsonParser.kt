/*
 * Turns camera configuration JSON text into a tree of immutable config data classes rooted at
 * CameraConfigResponse. parse wraps parseOrThrow and turns anything it throws into null.
 * parseOrThrow takes id, session and result from the root and scene and roadway from "params",
 * falling back to "params.table". It then hands the roadway object to a chain of private
 * JSONObject builders, one per nested section. Each section is read with optJSONObject, so an
 * absent or non-object section becomes a null field. Scalars go through the safe* helpers, which
 * give "", 0, 0L or false for missing or JSON-null keys. The object keeps no state, so calls need
 * no order.
 */
package com.alratia.robot.helpers.ptzHelper

import org.json.JSONArray
import org.json.JSONObject

object CameraConfigJsonParser {
    /**
     * runCatching catches whatever parseOrThrow throws, such as the JSONException for text that is
     * not a JSON object, and yields null in its place.
     */
    fun parse(json: String): CameraConfigResponse? = runCatching { parseOrThrow(json) }.getOrNull()

    /**
     * Only malformed input throws here; missing keys never do, because every read falls back to a
     * default.
     */
    fun parseOrThrow(json: String): CameraConfigResponse {
        val root = JSONObject(json)
        // If "params" is missing or not an object, both lookups below see null, so roadway ends up
        // null and scene ends up "".
        val params = root.optJSONObject("params")
        val table = params?.optJSONObject("table")
        // "table" is only consulted when "params" itself does not provide the value
        val roadwayJson = params?.optJSONObject("roadway") ?: table?.optJSONObject("roadway")
        // safeString returns "" rather than null for a missing key, so table's "scene" is read
        // when params is absent or has no non-null "scene".
        val scene = params?.takeIf { it.has("scene") && !it.isNull("scene") }?.safeString("scene")
            ?: table?.safeString("scene")
        // These three come from the root object, not from "params", and default to 0, 0L and
        // false.
        val id = root.safeInt("id")
        val session = root.safeLong("session")
        val result = root.safeBoolean("result")

        // scene is null only when params gave no usable scene and there is no table; orEmpty maps
        // that to "". For example, {"params":{"table":{"scene":"x"}}} yields scene "x".
        return CameraConfigResponse(
            id = id,
            session = session,
            result = result,
            scene = scene.orEmpty(),
            roadway = roadwayJson?.toRoadwayConfig(),
        )
    }

    /**
     * Each section key is optional and independent, so a roadway with only "focus" yields a
     * RoadwayConfig whose other eleven fields are null.
     */
    private fun JSONObject.toRoadwayConfig(): RoadwayConfig {
        return RoadwayConfig(
            dayAndNight = optJSONObject("dayAndNight")?.toDayAndNightConfig(),
            exposure = optJSONObject("exposure")?.toExposureConfig(),
            focus = optJSONObject("focus")?.toFocusConfig(),
            imageEnhancement = optJSONObject("imageEnhancement")?.toImageEnhancementConfig(),
            lightRegulation = optJSONObject("lightRegulation")?.toLightRegulationConfig(),
            localOut = optJSONObject("localOut")?.let { LocalOutConfig(type = it.safeString("type")) },
            mirror = optJSONObject("mirror")?.toSwitchModeConfig(),
            palAndNtsc = optJSONObject("palAndNtsc")?.let {
                // An empty "palAndNtsc" object still builds a config, with "", false and "" as its
                // values.
                PalAndNtscConfig(
                    captureMode = it.safeString("captureMode"),
                    enable = it.safeBoolean("enable"),
                    mode = it.safeString("mode"),
                )
            },
            rotate = optJSONObject("rotate")?.toSwitchModeConfig(),
            shadingCorrection = optJSONObject("shadingCorrection")?.let {
                ShadingCorrectionConfig(
                    correctionLevel = it.safeInt("correctionLevel"),
                    mode = it.safeString("mode"),
                )
            },
            videoColor = optJSONObject("videoColor")?.toVideoColorConfig(),
            videoCorrection = optJSONObject("videoCorrection")?.toVideoCorrectionConfig(),
            whiteBalance = optJSONObject("whiteBalance")?.toWhiteBalanceConfig(),
        )
    }

    /**
     * "auto" and "photosensitive" share the SensitivityConfig shape, and each reads its own
     * "sensitivity" key.
     */
    private fun JSONObject.toDayAndNightConfig(): DayAndNightConfig {
        return DayAndNightConfig(
            alarm = optJSONObject("alarm")?.let { AlarmConfig(actionType = it.safeString("actionType")) },
            auto = optJSONObject("auto")?.let { SensitivityConfig(sensitivity = it.safeInt("sensitivity")) },
            mode = safeString("mode"),
            photosensitive = optJSONObject("photosensitive")?.let {
                SensitivityConfig(sensitivity = it.safeInt("sensitivity"))
            },
            smartIR = optJSONObject("smartIR")?.let {
                SmartIRConfig(
                    enable = it.safeBoolean("enable"),
                    mode = it.safeString("mode"),
                    manual = it.optJSONObject("manual")?.let { manual ->
                        SmartIRManualConfig(distanceLevel = manual.safeInt("distanceLevel"))
                    },
                )
            },
            timing = optJSONObject("timing")?.let {
                // beginTime and endTime are nullable independently, so timing may carry only one
                // of them.
                TimingConfig(
                    beginTime = it.optJSONObject("beginTime")?.toTimeConfig(),
                    endTime = it.optJSONObject("endTime")?.toTimeConfig(),
                )
            },
        )
    }

    /**
     * Missing parts default to 0, so {"hour":6} yields 6 hours, 0 minutes and 0 seconds.
     */
    private fun JSONObject.toTimeConfig(): TimeConfig {
        return TimeConfig(
            hour = safeInt("hour"),
            min = safeInt("min"),
            `second` = safeInt("second"),
        )
    }

    /**
     * Gain and iris values are read as ints, but the shutter values are kept as strings, so a
     * numeric shutter such as 100 becomes "100".
     */
    private fun JSONObject.toExposureConfig(): ExposureConfig {
        return ExposureConfig(
            gain = safeInt("gain"),
            gainLimit = safeInt("gainLimit"),
            iris = safeInt("iris"),
            irisMax = safeInt("irisMax"),
            irisMin = safeInt("irisMin"),
            lowLightLimit = optJSONObject("lowLightLimit")?.let {
                LowLightLimitConfig(
                    level = it.safeInt("level"),
                    mode = it.safeString("mode"),
                )
            },
            mode = safeString("mode"),
            shutter = safeString("shutter"),
            shutterMax = safeString("shutterMax"),
            shutterMin = safeString("shutterMin"),
        )
    }

    /**
     * alg, minFocusLength, mode and sensitivity are kept as text; initializeLens, ratioLimit and
     * ratioShow are ints.
     */
    private fun JSONObject.toFocusConfig(): FocusConfig {
        return FocusConfig(
            alg = safeString("alg"),
            initializeLens = safeInt("initializeLens"),
            minFocusLength = safeString("minFocusLength"),
            mode = safeString("mode"),
            ratioLimit = safeInt("ratioLimit"),
            ratioShow = safeInt("ratioShow"),
            sensitivity = safeString("sensitivity"),
        )
    }

    /**
     * In denoise, the "normal" and "triDim" sub-objects are each optional, independent of the
     * denoise mode.
     */
    private fun JSONObject.toImageEnhancementConfig(): ImageEnhancementConfig {
        return ImageEnhancementConfig(
            dehaze = optJSONObject("dehaze")?.let {
                EnableLevelModeConfig(
                    enable = it.safeBoolean("enable"),
                    level = it.safeInt("level"),
                    mode = it.safeString("mode"),
                )
            },
            denoise = optJSONObject("denoise")?.let {
                DenoiseConfig(
                    enable = it.safeBoolean("enable"),
                    mode = it.safeString("mode"),
                    normal = it.optJSONObject("normal")?.let { normal ->
                        LevelConfig(level = normal.safeInt("level"))
                    },
                    triDim = it.optJSONObject("triDim")?.let { triDim ->
                        TriDimConfig(
                            spectralLevel = triDim.safeInt("spectralLevel"),
                            temporalLevel = triDim.safeInt("temporalLevel"),
                        )
                    },
                )
            },
            heatWave = optJSONObject("heatWave")?.let {
                EnableLevelConfig(
                    enable = it.safeBoolean("enable"),
                    level = it.safeInt("level"),
                )
            },
            imageStabilization = optJSONObject("imageStabilization")?.let {
                // Unlike most sections, mode is read here as an int, so a textual mode value
                // becomes 0 unless it is numeric text.
                ImageStabilizationConfig(
                    levelVal = it.safeInt("levelVal"),
                    mode = it.safeInt("mode"),
                )
            },
        )
    }

    private fun JSONObject.toLightRegulationConfig(): LightRegulationConfig {
        return LightRegulationConfig(
            backlight = optJSONObject("backlight")?.let {
                // When "custom" exists but has no "rect" array, rect is an empty list rather than
                // null.
                BacklightConfig(
                    enable = it.safeBoolean("enable"),
                    mode = it.safeString("mode"),
                    custom = it.optJSONObject("custom")?.let { custom ->
                        BacklightCustomConfig(rect = custom.optJSONArray("rect").toIntList())
                    },
                )
            },
            hlc = optJSONObject("hlc")?.let {
                EnableLevelConfig(
                    enable = it.safeBoolean("enable"),
                    level = it.safeInt("level"),
                )
            },
            industrialStrobe = optJSONObject("industrialStrobe")?.let {
                IndustrialStrobeConfig(mode = it.safeString("mode"))
            },
            lightLevel = safeInt("lightLevel"),
            wideDynamic = optJSONObject("wideDynamic")?.let {
                LevelModeConfig(
                    level = it.safeInt("level"),
                    mode = it.safeString("mode"),
                )
            },
        )
    }

    /**
     * All five values default to 0, so a missing key cannot be told apart from an explicit 0.
     */
    private fun JSONObject.toVideoColorConfig(): VideoColorConfig {
        return VideoColorConfig(
            brightness = safeInt("brightness"),
            contrast = safeInt("contrast"),
            hue = safeInt("hue"),
            saturation = safeInt("saturation"),
            sharpness = safeInt("sharpness"),
        )
    }

    /**
     * Keys are case-sensitive, so "LDCpixel" must match exactly; any other casing leaves the field
     * null.
     */
    private fun JSONObject.toVideoCorrectionConfig(): VideoCorrectionConfig {
        return VideoCorrectionConfig(
            LDCpixel = optJSONObject("LDCpixel")?.let {
                EnableLevelConfig(
                    enable = it.safeBoolean("enable"),
                    level = it.safeInt("level"),
                )
            },
            deadpixel = optJSONObject("deadpixel")?.let {
                EnableLevelConfig(
                    enable = it.safeBoolean("enable"),
                    level = it.safeInt("level"),
                )
            },
            gamma = safeInt("gamma"),
        )
    }

    /**
     * rgb is read by position; non-numeric entries become 0 and keep their index.
     */
    private fun JSONObject.toWhiteBalanceConfig(): WhiteBalanceConfig {
        return WhiteBalanceConfig(
            mode = safeString("mode"),
            custom = optJSONObject("custom")?.let {
                WhiteBalanceCustomConfig(rgb = it.optJSONArray("rgb").toIntList())
            },
        )
    }

    /**
     * The isNull check is needed because org.json's optString turns a JSON null into non-empty
     * text; numbers come back as their text, for example 5 becomes "5".
     */
    private fun JSONObject.safeString(name: String): String {
        if (!has(name) || isNull(name)) return ""
        return optString(name)
    }

    /**
     * optInt also converts numeric strings and truncates decimals: "12" gives 12, 3.9 gives 3, and
     * any other non-number gives 0.
     */
    private fun JSONObject.safeInt(name: String): Int {
        if (!has(name) || isNull(name)) return 0
        return optInt(name, 0)
    }

    /**
     * Same coercion as safeInt, but into a Long, so session values beyond the Int range survive.
     */
    private fun JSONObject.safeLong(name: String): Long {
        if (!has(name) || isNull(name)) return 0
        return optLong(name, 0)
    }

    /**
     * optBoolean also accepts the strings "true" and "false" in any case; any other value gives
     * false.
     */
    private fun JSONObject.safeBoolean(name: String): Boolean {
        if (!has(name) || isNull(name)) return false
        return optBoolean(name, false)
    }

    /**
     * Shared by the "mirror" and "rotate" sections, which have the same enable and mode shape.
     */
    private fun JSONObject.toSwitchModeConfig(): SwitchModeConfig {
        return SwitchModeConfig(enable = safeBoolean("enable"), mode = safeString("mode"))
    }

    /**
     * The receiver is nullable because optJSONArray returns null for a missing or non-array key.
     * Elements keep their positions, with unconvertible ones set to 0, for example [1,"x",3] gives
     * [1,0,3].
     */
    private fun JSONArray?.toIntList(): List<Int> {
        if (this == null) return emptyList()
        return buildList {
            for (index in 0 until length()) {
                add(optInt(index, 0))
            }
        }
    }
}
