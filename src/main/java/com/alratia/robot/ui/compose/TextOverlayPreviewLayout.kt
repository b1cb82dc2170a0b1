/*
 * Builds a Compose preview that letterboxes a video surface to the stream's aspect ratio and hosts
 * a native view that draws the text overlay items on top of it. The composable passes the host
 * view's surface and drag callbacks to the view model. On each recomposition it pushes the text
 * provider, the source size and the item list back to the host. Preview strings come from live
 * shared state such as time, distance, speed, pitch and project codes, and fall back to the item's
 * localized title when that value is blank.
 */
package com.alratia.robot.ui.compose

import android.util.Size
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import com.alratia.R
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.OsdEngin
import com.alratia.robot.model.TextOverlayItem
import com.alratia.robot.ui.dialog.TextOverlayPreviewDialogViewModel
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.HmxAppUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.HmxDnOverLayoutUtil
import com.alratia.robot.utils.HmxEmun
import com.alratia.robot.utils.TimeUtil
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.tan

@Composable
fun TextOverlayPreviewPage(model: TextOverlayPreviewDialogViewModel) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        // Fit the video aspect ratio inside the available space
        val ratio = videoRatio(model.viewStates.rtspSize)
        // The height that fills the full width is tried first, and the width is reduced only when
        // that height overflows; for example, at a ratio of 16:9 in an 800x400 dp box, the fit
        // height is 450, which exceeds 400, so the video is 400 tall and about 711 wide.
        val fitHeight = maxWidth / ratio
        val videoWidth = if (fitHeight <= maxHeight) maxWidth else maxHeight * ratio
        val videoHeight = if (fitHeight <= maxHeight) fitHeight else maxHeight
        // The factory runs once when the view is created, while update runs on recomposition and
        // re-applies the size and item list read from the view model.
        AndroidView(
            modifier = Modifier.size(videoWidth, videoHeight),
            factory = { context -> TextOverlayPreviewHostView(context).apply { setCallbacks(onConnected = { surface -> model.onSurfaceAttached(surface) }, onFailed = { model.onSurfaceAttachFailed() }, onPositionChanged = { id, x, y -> model.updateItemPosition(id, x, y, true) }); setTextProvider(::previewTextOf) } },
            update = { host -> host.setTextProvider(::previewTextOf); host.setVideoSourceSize(model.viewStates.rtspSize); host.setOverlayItems(model.overlayItems) }
        )
    }
}
// Pose items still at the centered default are moved to their fixed preview spot
internal fun effectivePoseItem(item: TextOverlayItem): TextOverlayItem = when { item.positionX != 50 || item.positionY != 50 -> item; item.id == HmxEmun.KEY_OSD_CAMERPOSITION_ID -> item.copy(positionX = 78, positionY = 68); item.id == HmxEmun.KEY_OSD_SLOPEINCLINATION_ID -> item.copy(positionX = 3, positionY = 68); else -> item }
internal fun isPoseItem(id: Int): Boolean = id == HmxEmun.KEY_OSD_CAMERPOSITION_ID || id == HmxEmun.KEY_OSD_SLOPEINCLINATION_ID
/**
 * Converts a pixel offset to a percentage of the extent, clamped to 0..100; for example, 320 of
 * 640 gives 50, and a non-positive max gives 0 instead of dividing by zero.
 */
private fun positionPercent(value: Int, max: Int): Int = if (max <= 0) 0 else (value.toFloat() / max * 100f).roundToInt().coerceIn(0, 100)
internal fun positionPercent(value: Float, max: Int): Int = if (max <= 0) 0 else (value / max * 100f).roundToInt().coerceIn(0, 100)
/**
 * Falls back to 16:9 when either dimension is not positive, or when the computed ratio is not
 * finite or positive, so the fit math above never divides by zero.
 */
private fun videoRatio(size: Size): Float = (if (size.width > 0 && size.height > 0) size.width.toFloat() / size.height.toFloat() else 16f / 9f).let { if (it.isFinite() && it > 0f) it else 16f / 9f }
/**
 * Each known id resolves to a live value where one exists, and a blank value falls back to the
 * item's title so the label is never empty for a listed id.
 */
private fun previewTextOf(item: TextOverlayItem): String = when (item.id) {
    HmxEmun.KEY_OSD_COMPANYNAME_ID -> item.freeText.ifBlank { titleOf(item.id) }
    HmxEmun.KEY_OSD_DATA_ID -> TimeUtil.timeDate
    // A stored flag of 1 selects the 24-hour pattern, and any other value uses the 12-hour pattern
    // with an AM/PM marker.
    HmxEmun.KEY_OSD_TIME_ID -> if (HmiSharePreferenceUtils.get24HourClock() == 1) TimeUtil.getTimeByModel("HH:mm:ss") else TimeUtil.getTimeByModel("hh:mm:ss a")
    HmxEmun.KEY_OSD_VIDEOTIME_ID -> {
        val state = VideoPreviewStateLiveData.getInstance().value
        // A record state of 1 shows the title instead of elapsed time, and a null state counts as
        // 0 seconds, which is scaled to milliseconds for formatting.
        if (state?.recordState == 1) titleOf(item.id) else TimeUtil.formatTime((state?.recordTimeNum ?: 0L) * 1000L, true)
    }
    HmxEmun.KEY_OSD_METERCOUNTER_ID -> HmxAppUtil.getMeterOrFeetValueByProjectUnit(HmxConstant.curRelativeDistance, "%.1f", HmxAppUtil.getMeterUnit()).ifBlank { titleOf(item.id) }
    HmxEmun.KEY_OSD_SPEED_ID -> HmxConstant.curSpeed.ifBlank { titleOf(item.id) }
    HmxEmun.KEY_OSD_INCLINATIONTEXT_ID -> formatInclinationText(OsdEngin.posePitch)
    // Project info and defect code are each kept only if non-blank and are stacked on separate
    // lines.
    HmxEmun.KEY_OSD_CODINGTEXT_ID -> listOf(HmxConstant.show_Project_Info, HmxConstant.show_Defect_Code).filter { it.isNotBlank() }.joinToString("\n").ifBlank { titleOf(item.id) }
    HmxEmun.KEY_OSD_FREETEXT_ID -> item.freeText.ifBlank { titleOf(item.id) }
    HmxEmun.KEY_OSD_CUSTOMER_NAME_ID, HmxEmun.KEY_OSD_COMMUNITY_ID, HmxEmun.KEY_OSD_LOCATION_DETAILS_ID, HmxEmun.KEY_OSD_NODE_NAME_ID, HmxEmun.KEY_OSD_MATERIAL_ID, HmxEmun.KEY_OSD_DIAMETER_ID -> HmxDnOverLayoutUtil.getOverlayText(item).ifBlank { titleOf(item.id) }
    else -> titleOf(item.id)
}
/**
 * Ids without a mapping produce 0, which is filtered out to give an empty string, and asterisks
 * are removed from the resolved text.
 */
private fun titleOf(id: Int): String = when (id) {
    HmxEmun.KEY_OSD_COMPANYNAME_ID -> R.string.CompanyName
    HmxEmun.KEY_OSD_DATA_ID -> R.string.aaaDate
    HmxEmun.KEY_OSD_TIME_ID -> R.string.aaaTime
    HmxEmun.KEY_OSD_VIDEOTIME_ID -> R.string.Videotime
    HmxEmun.KEY_OSD_METERCOUNTER_ID -> R.string.metercounter
    HmxEmun.KEY_OSD_SPEED_ID -> R.string.speed
    HmxEmun.KEY_OSD_CAMERPOSITION_ID -> R.string.CameraPosition
    HmxEmun.KEY_OSD_SLOPEINCLINATION_ID -> R.string.SlopeInclination
    HmxEmun.KEY_OSD_CODINGTEXT_ID -> R.string.CodingText
    HmxEmun.KEY_OSD_FREETEXT_ID -> R.string.aaaFreeText
    HmxEmun.KEY_OSD_INCLINATIONTEXT_ID -> R.string.inclinationText
    HmxEmun.KEY_OSD_CUSTOMER_NAME_ID -> R.string.textOverlayCustomerName
    HmxEmun.KEY_OSD_COMMUNITY_ID -> R.string.textOverlayCommunity
    HmxEmun.KEY_OSD_LOCATION_DETAILS_ID -> R.string.textOverlayLocationDetails
    HmxEmun.KEY_OSD_NODE_NAME_ID -> R.string.textOverlayNodeName
    HmxEmun.KEY_OSD_MATERIAL_ID -> R.string.textOverlayMaterial
    HmxEmun.KEY_OSD_DIAMETER_ID -> R.string.textOverlayDiameter
    else -> 0
}.takeIf { it != 0 }?.let { BaseApplication.context().getString(it).replace("*", "") }.orEmpty()
/**
 * A NaN angle yields an empty string; unit 1 shows the grade as a percentage and unit 2 as per
 * mille, so 45 degrees gives tan 1, which becomes "100.0%" or "1000.0‰", while any other unit
 * prints the angle in degrees.
 */
private fun formatInclinationText(angle: Float): String {
    if (java.lang.Float.isNaN(angle)) return ""
    return when (HmiSharePreferenceUtils.getInclinationTextUnit()) {
        1 -> formatInclinationValue(tan(Math.toRadians(angle.toDouble())) * 100.0, "%")
        2 -> formatInclinationValue(tan(Math.toRadians(angle.toDouble())) * 1000.0, "‰")
        else -> String.format(Locale.US, "%.1f%s", angle, "°")
    }
}
/**
 * A tangent that is not finite gives an empty string, and Locale.US keeps the decimal separator a
 * dot.
 */
private fun formatInclinationValue(value: Double, unit: String): String {
    return if (value.isNaN() || value.isInfinite()) "" else String.format(Locale.US, "%.1f%s", value, unit)
}
// Colors without an alpha channel are treated as fully opaque
internal fun composeColorToInt(argb: Long): Int = (if ((argb and 0xFF000000L) == 0L) argb or 0xFF000000L else argb).toInt()
