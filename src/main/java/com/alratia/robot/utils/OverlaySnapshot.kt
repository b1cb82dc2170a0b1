/*
 * Saves the text-overlay settings in force when a recording starts as a versioned JSON snapshot
 * kept beside the video's data, and loads it back. capture builds the JSON from the current
 * overlay items plus language, unit and text size. write validates the snapshot and stores it
 * atomically, and read loads it with a 1 MiB cap. Both write and read run the same schema check in
 * validate, so any text they accept has every expected key in a usable form. The file's location
 * comes from SlopeCsv's file for the same video path.
 */
package com.alratia.robot.utils

import android.util.AtomicFile
import com.blankj.utilcode.util.LanguageUtils
import com.alratia.robot.common.HmiUipAppConstants
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.Charsets

object OverlaySnapshot {
    private const val MAX_BYTES = 1024 * 1024

    fun fileFor(videoPath: String): File {
        // The data root is the CSV file's grandparent: if SlopeCsv gives D/slope/a.csv, the
        // snapshot for /v/clip.mp4 is D/overlay/clip.mp4.json. It throws when the CSV path has
        // fewer than two parent levels.
        val dataRoot = SlopeCsv.fileFor(videoPath).parentFile?.parentFile
                ?: throw IllegalArgumentException("Required value was null.")
        return File(dataRoot, "overlay/${File(videoPath).name}.json")
    }

    fun capture(): String {
        val items = HmxConstant.textOverlaySettingParamList.map { it.copy() }
        require(items.isNotEmpty()) { "水印配置尚未初始化" }
        val itemsJson = JSONArray()
        items.forEach { item ->
            itemsJson.put(
                    JSONObject()
                            .put("id", item.id)
                            .put("recordingEnabled", item.isRecordingEnabled())
                            .put("liveViewEnabled", item.isLiveViewEnabled())
                            .put("textColor", item.textColor)
                            .put("backgroundColor", item.backgroundColor)
                            .put("alignment", item.alignment)
                            .put("positionX", item.positionX)
                            .put("positionY", item.positionY)
                            .put("freeText", item.freeText)
                            .put("textAtStart", HmxDnOverLayoutUtil.getOverlayText(item))
            )
        }
        return JSONObject()
                .put("format", "NSP3CT-overlay")
                .put("version", 1)
                .put("phase", "recording-start")
                .put("capturedAt", System.currentTimeMillis())
                .put("language", LanguageUtils.getAppContextLanguage().toLanguageTag())
                .put("unitSelect", HmiUipAppConstants.currentProject?.unitSelect
                        ?: HmiSharePreferenceUtils.getSelectsUnit())
                .put("textSize", HmxDnOverLayoutUtil.getOverlayTextSize())
                .put("items", itemsJson)
                .toString(2)
    }

    fun write(videoPath: String, snapshot: String) {
        // Validating before touching the disk leaves any existing snapshot as it was when the text
        // is rejected.
        validate(snapshot)
        val target = fileFor(videoPath)
        if (!target.parentFile.isDirectory && !target.parentFile.mkdirs()) {
            throw IllegalStateException("无法创建水印快照目录")
        }
        // AtomicFile writes to a new file and swaps it in on finishWrite; failWrite drops the
        // partial write and keeps the previous contents, and the error is then rethrown to the
        // caller.
        val atomic = AtomicFile(target)
        val output = atomic.startWrite()
        try {
            output.write(snapshot.toByteArray(Charsets.UTF_8))
            atomic.finishWrite(output)
        } catch (error: Exception) {
            atomic.failWrite(output)
            throw error
        }
    }

    fun read(videoPath: String): String? {
        val target = fileFor(videoPath)
        // AtomicFile can recover from its .bak backup, so a snapshot counts as present if either
        // file exists; with neither, the result is null.
        if (!target.exists() && !File("${target.path}.bak").exists()) return null
        val value = AtomicFile(target).openRead().use { source ->
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            while (true) {
                val count = source.read(buffer)
                if (count < 0) break
                // The cap is checked before each chunk is appended, so reading stops once the
                // total would pass 1,048,576 bytes instead of buffering the whole file.
                if (output.size() + count > MAX_BYTES) {
                    throw IllegalArgumentException("水印快照过大")
                }
                output.write(buffer, 0, count)
            }
            output.toString(Charsets.UTF_8.name())
        }
        // Validated again because the file on disk may have changed since it was written.
        validate(value)
        return value
    }

    private fun validate(value: String) {
        // Size is counted in UTF-8 bytes, the same unit read uses for its cap.
        require(value.toByteArray(Charsets.UTF_8).size <= MAX_BYTES) { "水印快照过大" }
        val json = JSONObject(value)
        if (
            json.getString("format") != "NSP3CT-overlay" ||
            json.getInt("version") != 1 ||
            json.getString("phase") != "recording-start"
        ) {
            throw IllegalArgumentException("水印快照格式不支持")
        }
        // Each getter throws JSONException if its key is missing or cannot be converted, so the
        // calls below whose results are discarded exist only for that check.
        require(json.getLong("capturedAt") > 0L) { "水印快照参数无效" }
        val textSize = json.getDouble("textSize")
        require(textSize.isFinite() && textSize > 0.0) { "水印快照参数无效" }
        val items = json.getJSONArray("items")
        require(items.length() in 1..256) { "水印快照项目数量无效" }
        val ids = HashSet<Int>()
        for (index in 0 until items.length()) {
            val item = items.getJSONObject(index)
            // HashSet.add returns false for an id already seen, so a repeated item id fails here.
            require(ids.add(item.getInt("id"))) { "水印快照包含重复项目" }
            item.getBoolean("recordingEnabled")
            item.getBoolean("liveViewEnabled")
            item.getLong("textColor")
            item.getLong("backgroundColor")
            item.getInt("positionX")
            item.getInt("positionY")
            require(item.getString("alignment") in HmxDnOverLayoutUtil.alignmentOptions) {
                "水印对齐方式无效"
            }
            item.getString("freeText")
            item.getString("textAtStart")
        }
    }
}
