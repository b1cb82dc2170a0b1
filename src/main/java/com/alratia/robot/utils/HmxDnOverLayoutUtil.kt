/*
 * Builds the text overlays drawn over camera video, turning each configured overlay item into a
 * positioned, colored text entry for either recording or live view. getHeadText walks the stored
 * item list and asks getOverlayText for each item's current string. For the two pose items it only
 * records visibility, in OsdStatusStore or LayerBitmapHelper, and emits no text. Project and
 * section metadata come either straight from project properties or from report form items, matched
 * by field name and then by normalized label. Saved settings are read from shared preferences as
 * JSON and merged with getDefaultItems, so every built-in id is present.
 */
package com.alratia.robot.utils

import android.text.TextUtils
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.common.OsdEngin
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.model.OsdStatusStore
import com.alratia.robot.model.TextOverlayItem
import com.alratia.robot.utils.watermark.LayerBitmapHelper
import com.alratia.robot.utils.watermark.WatermarkOsdInfo
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.tan

 /**
  * All members live in the companion object, so callers use them without an instance; they read
  * shared singletons and constants rather than instance state.
  */
 class HmxDnOverLayoutUtil {
    companion object {
        val TAG = "HmxDnOverLayoutUtil"

        /**
         * The index in this list is the alignment code handed to WatermarkOsdInfo, so order
         * matters: "Left" is 0, "Center" 1 and "Right" 2. An alignment string not in the list
         * yields -1.
         */
        val alignmentOptions = listOf("Left", "Center", "Right")
        /**
         * Each field list below is in priority order; formValue takes the first name whose item
         * has non-blank display text.
         */
        private val standardCustomerNameFields = listOf("clientOrganization", "customerName", "customer")
        private val standardCommunityFields = listOf("townVillageName")
        /**
         * Both labels normalize to the same key "community(jobsite)", because normalizedFormLabel
         * lowercases and strips whitespace.
         */
        private val standardCommunityLabels = listOf("community(Jobsite)", "community (Jobsite)")
        private val standardLocationDetailsFields = listOf("locationDetails", "location")
        private val standardStartNodeNameFields = listOf("startNodeName", "startNodeRef")
        private val standardNodeOneNameFields = listOf("nodeOneName", "node1Name", "nodeRefOne", "nodeRefTwo")
        private val standardMaterialFields = listOf("material", "pipeMaterial")
        private val standardHeightFields = listOf("height", "pipeHeight")

        fun getHeadText(
            renderMode: LayerBitmapHelper.OverlayRenderMode = LayerBitmapHelper.OverlayRenderMode.RECORDING
        ): ConcurrentLinkedQueue<WatermarkOsdInfo> {
            // A new queue is built on each call, and entries keep the order of the settings list.
            val items = ConcurrentLinkedQueue<WatermarkOsdInfo>()
            val textSize = getOverlayTextSize()

            for (item in HmxConstant.textOverlaySettingParamList) {
                val isVisible = isEnabledFor(item, renderMode)
                // Runs before the visibility skip, so a hidden pose item still reports false to
                // its status holder.
                updatePoseStatus(item.id, renderMode, isVisible)
                // Pose items never yield a text entry here; their visibility is only recorded by
                // updatePoseStatus.
                if (!isVisible || isPoseOverlayItem(item)) continue

                val text = getOverlayText(item)
                // Items whose text is currently blank are left out entirely, such as video time
                // while recordState is 1.
                if (text.isBlank()) continue

                // The text color fills two slots, and the alignment is passed as its index in
                // alignmentOptions.
                items.add(
                    WatermarkOsdInfo(
                        text,
                        item.positionX,
                        item.positionY,
                        textSize,
                        1f,
                        intToRgbHexString(item.textColor),
                        intToRgbHexString(item.backgroundColor),
                        intToRgbHexString(item.textColor),
                        "",
                        alignmentOptions.indexOf(item.alignment)
                    )
                )
            }

            return items
        }

        /**
         * Picks the text size from the camera pixel count: 4.5 at or above 3,000,000 pixels,
         * otherwise 3. For example, 3840x2160 is 8,294,400 pixels and gives 4.5, while 1920x1080
         * is 2,073,600 and gives 3.
         */
        fun getOverlayTextSize(): Float {
            val cameraPixel = CameraInfoLiveData.getInstance().getCameraPixel()
            return if (cameraPixel >= 3000000) 4.5f else 3f
        }

        private fun isEnabledFor(item: TextOverlayItem, renderMode: LayerBitmapHelper.OverlayRenderMode): Boolean {
            return when (renderMode) {
                LayerBitmapHelper.OverlayRenderMode.RECORDING -> item.isRecordingEnabled()
                LayerBitmapHelper.OverlayRenderMode.LIVE_VIEW -> item.isLiveViewEnabled()
            }
        }

        /**
         * These are the same two ids that updatePoseStatus routes.
         */
        private fun isPoseOverlayItem(item: TextOverlayItem): Boolean {
            return item.id == HmxEmun.KEY_OSD_CAMERPOSITION_ID ||
                item.id == HmxEmun.KEY_OSD_SLOPEINCLINATION_ID
        }

        /**
         * Routes a pose item's visibility to one of two sinks. In live view it goes to
         * OsdStatusStore, one setter per pose type. In recording it goes to LayerBitmapHelper: the
         * camera position flag is the first argument, and the slope flag is the second, with null
         * in the first. Any other id does nothing.
         */
        private fun updatePoseStatus(
            itemId: Int,
            renderMode: LayerBitmapHelper.OverlayRenderMode,
            isVisible: Boolean
        ) {
            when (itemId) {
                HmxEmun.KEY_OSD_CAMERPOSITION_ID -> {
                    if (renderMode == LayerBitmapHelper.OverlayRenderMode.LIVE_VIEW) {
                        OsdStatusStore.setPtzPoseStatus(isVisible)
                    } else {
                        LayerBitmapHelper.getInstance().setPoseRecordingStatus(isVisible)
                    }
                }
                HmxEmun.KEY_OSD_SLOPEINCLINATION_ID -> {
                    if (renderMode == LayerBitmapHelper.OverlayRenderMode.LIVE_VIEW) {
                        OsdStatusStore.setCrawlerPoseStatus(isVisible)
                    } else {
                        LayerBitmapHelper.getInstance().setPoseRecordingStatus(null, isVisible)
                    }
                }
            }
        }

        /**
         * Returns the current display string for one item, chosen by id. Unknown ids give an empty
         * string, which getHeadText then drops.
         */
        fun getOverlayText(item: TextOverlayItem): String {
            return when (item.id) {
                HmxEmun.KEY_OSD_COMPANYNAME_ID -> item.freeText
                HmxEmun.KEY_OSD_DATA_ID -> TimeUtil.timeDate
                HmxEmun.KEY_OSD_TIME_ID -> {
                    // A stored value of 1 selects the 24-hour pattern; any other value uses the
                    // 12-hour pattern with an AM/PM marker.
                    if (HmiSharePreferenceUtils.get24HourClock() == 1) {
                        TimeUtil.getTimeByModel("HH:mm:ss")
                    } else {
                        TimeUtil.getTimeByModel("hh:mm:ss a")
                    }
                }
                HmxEmun.KEY_OSD_VIDEOTIME_ID -> {
                    // When recordState is 1 the elapsed time is hidden. Otherwise recordTimeNum is
                    // treated as seconds and scaled to milliseconds, and a missing state gives 0.
                    if (VideoPreviewStateLiveData.getInstance().getValue()?.recordState == 1) ""
                    else TimeUtil.formatTime(
                        (VideoPreviewStateLiveData.getInstance().getValue()?.recordTimeNum?.times(1000L)) ?: 0L,
                        true
                    )
                }
                HmxEmun.KEY_OSD_METERCOUNTER_ID -> {
                    // With recordState 1 the unit comes from preferences only. Otherwise the
                    // current project's unit wins, with preferences as the fallback.
                    val unit = if (VideoPreviewStateLiveData.getInstance().getValue()?.recordState == 1) {
                        HmiSharePreferenceUtils.getSelectsUnit()
                    } else {
                        HmiUipAppConstants.getCurrentProject()?.unitSelect
                            ?: HmiSharePreferenceUtils.getSelectsUnit()
                    }
                    HmxAppUtil.getMeterOrFeetValueByUnit(HmxConstant.curRelativeDistance, unit)
                }
                HmxEmun.KEY_OSD_SPEED_ID -> {
                    // With recordState 1 the prebuilt string HmxConstant.curSpeed is shown
                    // unchanged. Otherwise crawlerSpeed is formatted with two decimals and a
                    // per-minute label built from the selected unit.
                    if (VideoPreviewStateLiveData.getInstance().getValue()?.recordState == 1) {
                        HmxConstant.curSpeed
                    } else {
                        val select = HmiUipAppConstants.getCurrentProject()?.unitSelect
                            ?: HmiSharePreferenceUtils.getSelectsUnit()
                        HmxAppUtil.getMeterOrFeetValueByUnit(
                            OsdEngin.crawlerSpeed.toDouble(), select, "%.2f", UnitChangeUtil.getMetersUnit(select) + "/min"
                        )
                    }
                }
                HmxEmun.KEY_OSD_CODINGTEXT_ID -> {
                    // Produces two lines, with project info above and the defect code below.
                    HmxConstant.show_Project_Info + "\n" + HmxConstant.show_Defect_Code
                }
                HmxEmun.KEY_OSD_FREETEXT_ID -> HmxConstant.OSD_FREE_TEXT
                HmxEmun.KEY_OSD_INCLINATIONTEXT_ID -> formatInclinationText(OsdEngin.posePitch)
                // All project metadata items share one resolver, which picks between the simple
                // and standard project layouts.
                HmxEmun.KEY_OSD_CUSTOMER_NAME_ID,
                HmxEmun.KEY_OSD_COMMUNITY_ID,
                HmxEmun.KEY_OSD_LOCATION_DETAILS_ID,
                HmxEmun.KEY_OSD_NODE_NAME_ID,
                HmxEmun.KEY_OSD_MATERIAL_ID,
                HmxEmun.KEY_OSD_DIAMETER_ID -> projectMetadataText(item.id)
                else -> ""
            }
        }

        /**
         * Converts a pitch in degrees to the unit chosen in preferences: 1 gives percent grade, 2
         * per mille, and anything else degrees. For 2.0°, tan is about 0.0349, giving "3.5%",
         * "34.9‰" or "2.0°". A NaN angle yields an empty string.
         */
        private fun formatInclinationText(angle: Float): String {
            if (angle.isNaN()) return ""
            return when (HmiSharePreferenceUtils.getInclinationTextUnit()) {
                1 -> formatInclinationValue(tan(Math.toRadians(angle.toDouble())) * 100.0, "%")
                2 -> formatInclinationValue(tan(Math.toRadians(angle.toDouble())) * 1000.0, "‰")
                else -> String.format(Locale.US, "%.1f%s", angle, "°")
            }
        }

        /**
         * Non-finite values give an empty string. Locale.US keeps a dot as the decimal separator
         * whatever the device locale.
         */
        private fun formatInclinationValue(value: Double, unit: String): String {
            if (value.isNaN() || value.isInfinite()) return ""
            return String.format(Locale.US, "%.1f%s", value, unit)
        }

        /**
         * With no current project nothing is shown. Simple-standard projects read plain
         * properties. Other projects read report forms first and fall back to plain properties,
         * with city excluded, only when the form lookup is blank.
         */
        private fun projectMetadataText(itemId: Int): String {
            val quoteProject = HmiUipAppConstants.getCurrentProject() ?: return ""
            if (quoteProject.simpleStandard()) return simpleProjectMetadataText(itemId)

            return standardProjectMetadataText(itemId).ifBlank {
                simpleProjectMetadataText(itemId, false)
            }
        }

        /**
         * Reads plain project and section properties. When allowSimpleProjectOnlyFields is false,
         * the community item returns empty instead of the project's city. The diameter item shows
         * the section height.
         */
        private fun simpleProjectMetadataText(itemId: Int, allowSimpleProjectOnlyFields: Boolean = true): String {
            val quoteProject = HmiUipAppConstants.getCurrentProject()
            val section = HmiUipAppConstants.getCurrentSection()
            return when (itemId) {
                HmxEmun.KEY_OSD_CUSTOMER_NAME_ID -> quoteProject?.customer.asOverlayText()
                HmxEmun.KEY_OSD_COMMUNITY_ID -> if (allowSimpleProjectOnlyFields) quoteProject?.city.asOverlayText() else ""
                HmxEmun.KEY_OSD_LOCATION_DETAILS_ID -> section?.location.asOverlayText()
                HmxEmun.KEY_OSD_NODE_NAME_ID -> section?.sectionName?.get().asOverlayText()
                HmxEmun.KEY_OSD_MATERIAL_ID -> section?.material.asOverlayText()
                HmxEmun.KEY_OSD_DIAMETER_ID -> section?.height.asOverlayText()
                else -> ""
            }
        }

        /**
         * Customer name comes from the project's form and every other item from the current
         * section's forms. Community is the only lookup with a label fallback.
         */
        private fun standardProjectMetadataText(itemId: Int): String {
            val quoteProject = HmiUipAppConstants.getCurrentProject()
            val section = HmiUipAppConstants.getCurrentSection()
            return when (itemId) {
                HmxEmun.KEY_OSD_CUSTOMER_NAME_ID -> formValue(quoteProject?.projectFrom, standardCustomerNameFields)
                HmxEmun.KEY_OSD_COMMUNITY_ID -> formValue(
                    section?.sectionFroms,
                    standardCommunityFields,
                    standardCommunityLabels
                )
                HmxEmun.KEY_OSD_LOCATION_DETAILS_ID -> formValue(section?.sectionFroms, standardLocationDetailsFields)
                HmxEmun.KEY_OSD_NODE_NAME_ID -> {
                    // Both node names are looked up independently and then joined by
                    // formatNodeName.
                    val startNodeName = formValue(section?.sectionFroms, standardStartNodeNameFields)
                    val nodeOneName = formValue(section?.sectionFroms, standardNodeOneNameFields)
                    formatNodeName(startNodeName, nodeOneName)
                }
                HmxEmun.KEY_OSD_MATERIAL_ID -> formValue(section?.sectionFroms, standardMaterialFields)
                HmxEmun.KEY_OSD_DIAMETER_ID -> formValue(section?.sectionFroms, standardHeightFields)
                else -> ""
            }
        }

        /**
         * Wraps a single form in a list so both overloads share one lookup. A null form becomes a
         * null list and so an empty result.
         */
        private fun formValue(
            form: Form?,
            fields: List<String>,
            labels: List<String> = emptyList()
        ): String {
            return formValue(form?.let { listOf(it) }, fields, labels)
        }

        // 先按字段名依次查找，找不到时再按规范化后的标签匹配
        private fun formValue(
            forms: List<Form>?,
            fields: List<String>,
            labels: List<String> = emptyList()
        ): String {
            // Null or empty input returns an empty string before any lookup. Items from all forms
            // are merged, so a field present in several forms resolves to the first form's item.
            if (forms.isNullOrEmpty()) return ""
            val items = forms.asSequence().flatMap { it.itemList.asSequence() }.toList()
            // For each field name in turn, only the first item with that name is checked. If its
            // display text is blank, the next field name is tried, not a later item with the same
            // name. Labels are tried only when every field name fails, and an empty label list
            // skips that step.
            return fields.asSequence()
                .mapNotNull { field -> items.firstOrNull { it.field == field }?.let(::displayText)?.takeIf(String::isNotBlank) }
                .firstOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: labels.map(::normalizedFormLabel)
                    .takeIf { it.isNotEmpty() }
                    ?.let { normalizedLabels ->
                        items.firstOrNull { normalizedFormLabel(it.label.asOverlayText()) in normalizedLabels }
                            ?.let(::displayText)
                            ?.takeIf { it.isNotBlank() }
                    }
                ?: ""
        }

        /**
         * Maps a stored value to its dictionary name when an entry's dictValue equals the trimmed
         * value, else keeps the raw value. It then appends the suffix unless the suffix is blank
         * or already present. Value "300" with suffix "mm" gives "300mm", and "300mm" stays
         * "300mm".
         */
        private fun displayText(item: FormItem): String {
            val rawValue = item.value.asOverlayText()
            val dictionaryName = item.dictDataList
                ?.firstOrNull { it.dictValue == rawValue }
                ?.dictName
                .asOverlayText()
                .ifBlank { rawValue }
            val suffix = item.suffix.asOverlayText()
            return when {
                dictionaryName.isBlank() || suffix.isBlank() || dictionaryName.endsWith(suffix) -> dictionaryName
                else -> dictionaryName + suffix
            }
        }

        /**
         * Joins both names with an arrow, so "MH1" and "MH2" give "MH1→MH2". If only one is
         * non-blank it is returned alone; if neither is, the result is the blank second name.
         */
        private fun formatNodeName(startNode: String, nodeOne: String): String {
            return when {
                startNode.isNotBlank() && nodeOne.isNotBlank() -> startNode + "\u2192" + nodeOne
                startNode.isNotBlank() -> startNode
                else -> nodeOne
            }
        }

        /**
         * Null becomes empty, text is trimmed, and the literal "null" in any case also counts as
         * empty, so " NULL " yields "".
         */
        private fun Any?.asOverlayText(): String {
            val text = this?.toString()?.trim().orEmpty()
            return if (text.equals("null", ignoreCase = true)) "" else text
        }

        /**
         * Lowercases with a fixed locale and removes every whitespace character, so "Community
         * (Jobsite)" becomes "community(jobsite)".
         */
        private fun normalizedFormLabel(label: String): String {
            return label.lowercase(Locale.US).replace(Regex("\\s"), "")
        }

        /**
         * Builds two lines joined by a newline. The first holds project name, reference, manager,
         * customer and company; the second holds section details. Parts that are present are
         * separated by "-".
         */
        private fun getProjectInformation(): String {
            val infoBuilder = StringBuilder()
            val quoteProject = HmiUipAppConstants.getCurrentProject()
            // Text parts are added only when non-empty. The name has no leading separator, so the
            // line starts with "-" only when the name is empty and a later part is present.
            if (!TextUtils.isEmpty(quoteProject?.projectName?.get())) {
                infoBuilder.append(quoteProject?.projectName?.get())
            }
            if (!TextUtils.isEmpty(quoteProject?.reference)) {
                infoBuilder.append("-")
                infoBuilder.append(quoteProject?.reference)
            }
            if (!TextUtils.isEmpty(quoteProject?.projectManager)) {
                infoBuilder.append("-")
                infoBuilder.append(quoteProject?.projectManager)
            }
            if (!TextUtils.isEmpty(quoteProject?.customer)) {
                infoBuilder.append("-")
                infoBuilder.append(quoteProject?.customer)
            }
            if (!TextUtils.isEmpty(quoteProject?.company)) {
                infoBuilder.append("-")
                infoBuilder.append(quoteProject?.company)
            }

            val sectionInfoBuilder = StringBuilder()
            val section = HmiUipAppConstants.getCurrentSection()
            if (!TextUtils.isEmpty(section?.sectionName?.get())) {
                sectionInfoBuilder.append(section?.sectionName?.get())
            }
            if (!TextUtils.isEmpty(section?.startManhole)) {
                sectionInfoBuilder.append("-")
                sectionInfoBuilder.append(section?.startManhole)
            }
            if (!TextUtils.isEmpty(section?.location)) {
                sectionInfoBuilder.append("-")
                sectionInfoBuilder.append(section?.location)
            }
            if (!TextUtils.isEmpty(section?.shape)) {
                sectionInfoBuilder.append("-")
                sectionInfoBuilder.append(section?.shape)
            }
            // Numeric fields count as absent when null or zero; length is printed with "m", and
            // height and width with "mm".
            if (section?.length ?: 0.0 != 0.0) {
                sectionInfoBuilder.append("-")
                sectionInfoBuilder.append(section?.length)
                sectionInfoBuilder.append("m")
            }
            if (section?.height ?: 0 != 0) {
                sectionInfoBuilder.append("-")
                sectionInfoBuilder.append(section?.height)
                sectionInfoBuilder.append("mm")
            }
            if (section?.width ?: 0 != 0) {
                sectionInfoBuilder.append(section?.width)
                sectionInfoBuilder.append("mm")
            }
            if (section?.year ?: 0 != 0) {
                sectionInfoBuilder.append("-")
                sectionInfoBuilder.append(section?.year)
            }
            if (!TextUtils.isEmpty(section?.material)) {
                sectionInfoBuilder.append("-")
                sectionInfoBuilder.append(section?.material)
            }
            if (!TextUtils.isEmpty(section?.liningMaterial)) {
                sectionInfoBuilder.append("-")
                sectionInfoBuilder.append(section?.liningMaterial)
            }
            if (!TextUtils.isEmpty(section?.typeOfSewer)) {
                sectionInfoBuilder.append("-")
                sectionInfoBuilder.append(section?.typeOfSewer)
            }
            if (!TextUtils.isEmpty(section?.useOfSewer)) {
                sectionInfoBuilder.append("-")
                sectionInfoBuilder.append(section?.useOfSewer)
            }
            // With no project and no section, the result is a lone newline.
            return infoBuilder.toString() + "\n" + sectionInfoBuilder.toString()
        }


        /**
         * Defines the built-in layout, one item per known id with its position, alignment and
         * colors. The two pose items start with isEnabled false, recording off and live view on.
         */
        fun getDefaultItems(): List<TextOverlayItem> = listOf(
            TextOverlayItem(HmxEmun.KEY_OSD_COMPANYNAME_ID, alignment="Center", positionX=50, positionY=5, freeText="",recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_DATA_ID, positionX=10, positionY=5, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_TIME_ID, positionX=10, positionY=9, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_CUSTOMER_NAME_ID, positionX=10, positionY=16, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_COMMUNITY_ID, positionX=10, positionY=20, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_LOCATION_DETAILS_ID, positionX=10, positionY=24, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_VIDEOTIME_ID, alignment=alignmentOptions[0], positionX=80, positionY=5, backgroundColor=0xFFFF0000, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_NODE_NAME_ID, alignment=alignmentOptions[0], positionX=65, positionY=16, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_DIAMETER_ID, alignment=alignmentOptions[0], positionX=65, positionY=20, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_MATERIAL_ID, alignment=alignmentOptions[0], positionX=73, positionY=20, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_METERCOUNTER_ID, alignment=alignmentOptions[1], positionX=36, positionY=90, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_SPEED_ID, alignment=alignmentOptions[1], positionX=50, positionY=90, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_INCLINATIONTEXT_ID, alignment=alignmentOptions[1], positionX=64, positionY=90, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_CAMERPOSITION_ID, isEnabled=false, positionX=78, positionY=68, recordingEnabled = false, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_SLOPEINCLINATION_ID, isEnabled=false, positionX=3, positionY=68, recordingEnabled = false, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_CODINGTEXT_ID, 0, alignment=alignmentOptions[0], positionX=15, positionY=38, backgroundColor=0xFF00FF00, recordingEnabled = true, liveViewEnabled = true),
            TextOverlayItem(HmxEmun.KEY_OSD_FREETEXT_ID, alignment=alignmentOptions[0], positionX=15, positionY=60, backgroundColor=0xFFFFFF00, freeText="Custom Text", recordingEnabled = true, liveViewEnabled = true),
        )

        /**
         * Returns null when nothing is saved or the JSON cannot be parsed; in the parse case the
         * exception is only printed.
         */
        fun getTextOverlaySettings(): List<TextOverlayItem>? {
            val sharedPreferences = BaseApplication.getSharedPreferences()
            val settingsJson = sharedPreferences.getString(TextOverlayItem.KEY_TEXT_OVERLAY_SETTINGS, null) ?: return null
            return try {
                val gson = Gson()
                val type = object : TypeToken<List<TextOverlayItem>>() {}.type
                gson.fromJson(settingsJson, type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Merges saved items onto the defaults. Every default id appears once, in default order,
         * using the saved version when one exists, and saved items with unknown ids follow in
         * saved order. A null or empty list returns the defaults unnormalized. If saved items
         * repeat an id, associateBy keeps the last one.
         */
        fun normalizeTextOverlaySettings(savedItems: List<TextOverlayItem>?): List<TextOverlayItem> {
            val defaults = getDefaultItems()
            if (savedItems.isNullOrEmpty()) return defaults

            val savedById = savedItems.associateBy { it.id }
            val knownIds = defaults.map { it.id }.toSet()

            val normalized = defaults.map { defaultItem ->
                normalizeTextOverlayItem(savedById[defaultItem.id] ?: defaultItem, defaultItem)
            }.toMutableList()

            // An unknown item serves as its own default, so its missing flags resolve from its own
            // isRecordingEnabled and isLiveViewEnabled.
            savedItems.filter { it.id !in knownIds }.forEach { savedItem ->
                normalized.add(normalizeTextOverlayItem(savedItem, savedItem))
            }

            return normalized
        }

        // 未保存录像/实时预览开关时，按旧的启用状态取默认值；录像显示时实时预览也显示
        private fun normalizeTextOverlayItem(item: TextOverlayItem, defaultItem: TextOverlayItem): TextOverlayItem {
            // Example: a saved item with recordingEnabled true and liveViewEnabled false comes out
            // with live view true and isEnabled true. A disabled item with both flags null gets
            // both false.
            val recordingEnabled = item.recordingEnabled
                ?: if (item.isEnabled) defaultItem.isRecordingEnabled() else false
            val liveViewEnabled = item.liveViewEnabled
                ?: if (item.isEnabled) defaultItem.isLiveViewEnabled() else false
            // isEnabled is rewritten to mirror the recording flag, so the two fields always agree
            // in the result.
            return item.copy(
                isEnabled = recordingEnabled,
                recordingEnabled = recordingEnabled,
                liveViewEnabled = liveViewEnabled || recordingEnabled
            )
        }

        /**
         * 将颜色值转换为 #RRGGBB 格式的十六进制字符串，忽略 Alpha 通道。
         * @param colorInt 颜色值 (0xAARRGGBB 或 0xRRGGBB)。
         * @return 十六进制字符串，例如 "#FF6F00"。
         */
        private fun intToRgbHexString(colorInt: Long): String {
            // 提取 RGB 分量 (忽略高 8 位，即 Alpha 通道)
            val red = (colorInt shr 16) and 0xFF
            // Each component is masked to its low 8 bits, so 0xFFFF6F00 gives red 0xFF, green 0x6F
            // and blue 0x00, formatted as "#FF6F00"; the top byte is never read.
            val green = (colorInt shr 8) and 0xFF
            val blue = colorInt and 0xFF

            // 格式化为 #RRGGBB
            return String.format("#%02X%02X%02X", red, green, blue)
        }
    }
}
