/*
 * Computes sizing for the calibration dialog. resolveLayout turns the visible sections into summed
 * design units, a height scale against a 1020-unit screen, and "56:N" dimension-ratio strings. The
 * fixed-mode helpers return preset scales and ratios for the original and cable layouts.
 * fitsAllCalibrationRows uses those presets to check whether a screen height leaves room for the
 * rows plus a margin.
 */
package com.alratia.robot.utils

internal object CableCalibrationLayoutPolicy {
    private const val DESIGN_SCREEN_UNITS = 1020f
    private const val BASE_CONTENT_UNITS = 284
    private const val CABLE_TITLE_UNITS = 36
    private const val CABLE_ROW_DIVIDER_UNITS = 14
    private const val CABLE_BOTTOM_SPACE_UNITS = 11
    private const val LIFT_SECTION_UNITS = 188
    private const val CONTENT_SAFE_SPACE_UNITS = 48
    private const val MIN_GUIDE_UNITS = 408
    private const val MAX_GUIDE_UNITS = 918

    private const val LIFT_ZERO_ROW_UNITS = 119
    private const val TORQUE_ROW_UNITS = 102
    private const val WIRE_TAKEUP_ROW_UNITS = 102

    private const val ORIGINAL_ROW_UNITS = 472f
    private const val ORIGINAL_MARGIN_DP = 26f
    private const val CABLE_ROW_UNITS = 870f
    private const val CABLE_MARGIN_DP = 33f

    private const val ORIGINAL_DIALOG_HEIGHT_SCALE = 0.5398f
    private const val CABLE_DIALOG_HEIGHT_SCALE = 0.90f

    private const val ORIGINAL_VERTICAL_GUIDE_RATIO = "56:583"
    private const val CABLE_VERTICAL_GUIDE_RATIO = "56:918"

    data class LayoutMetrics(
        val dialogHeightScale: Float,
        val verticalGuideDimensionRatio: String,
        val cableSectionDimensionRatio: String
    )

    fun verticalGuideDimensionRatio(showCableCalibration: Boolean): String {
        return if (showCableCalibration) {
            CABLE_VERTICAL_GUIDE_RATIO
        } else {
            ORIGINAL_VERTICAL_GUIDE_RATIO
        }
    }

    fun resolveLayout(
        liftCalibrationVisible: Boolean,
        torqueCalibrationVisible: Boolean,
        wireTakeupSpeedCoefficientVisible: Boolean,
        liftZeroCalibrationVisible: Boolean
    ): LayoutMetrics {
        // Rows are summed in display order: torque, wire takeup, then lift zero. One 14-unit
        // divider goes between each adjacent pair, and 11 units go below the last row.
        val rowUnits = buildList {
            if (torqueCalibrationVisible) add(TORQUE_ROW_UNITS)
            if (wireTakeupSpeedCoefficientVisible) add(WIRE_TAKEUP_ROW_UNITS)
            if (liftZeroCalibrationVisible) add(LIFT_ZERO_ROW_UNITS)
        }
        // 无标定行时保留 1 个单位作为占位比例
        val cableSectionUnits = if (rowUnits.isEmpty()) {
            1
        } else {
            rowUnits.sum() +
                (rowUnits.size - 1) * CABLE_ROW_DIVIDER_UNITS +
                CABLE_BOTTOM_SPACE_UNITS
        }
        val rawHeightUnits = BASE_CONTENT_UNITS +
            (if (liftCalibrationVisible) LIFT_SECTION_UNITS else 0) +
            (if (rowUnits.isEmpty()) 0 else cableSectionUnits + CABLE_TITLE_UNITS) +
            CONTENT_SAFE_SPACE_UNITS
        // With all three rows plus the lift section visible, the cable section is 323+28+11=362
        // units and the total is 284+188+362+36+48=918, the maximum, so the scale is 918/1020=0.9.
        // With nothing visible the total is 332, which is raised to 408 for a scale of 0.4.
        val heightUnits = rawHeightUnits.coerceIn(MIN_GUIDE_UNITS, MAX_GUIDE_UNITS)

        return LayoutMetrics(
            dialogHeightScale = heightUnits / DESIGN_SCREEN_UNITS,
            verticalGuideDimensionRatio = "56:$heightUnits",
            cableSectionDimensionRatio = "56:$cableSectionUnits"
        )
    }

    fun fitsAllCalibrationRows(
        screenHeightDp: Float,
        showCableCalibration: Boolean
    ): Boolean {
        val dialogHeightPx = screenHeightDp * dialogHeightScale(showCableCalibration)
        val (rowUnits, guideUnits, marginDp) = if (showCableCalibration) {
            Triple(CABLE_ROW_UNITS, MAX_GUIDE_UNITS.toFloat(), CABLE_MARGIN_DP)
        } else {
            // 583 is the same guide height as the original mode's "56:583" ratio.
            Triple(ORIGINAL_ROW_UNITS, 583f, ORIGINAL_MARGIN_DP)
        }
        // Rows take rowUnits/guideUnits of the dialog height, so the check passes when the
        // remainder covers the margin. In cable mode, 48/918 of 0.9×screen must reach 33, which
        // needs about 701 dp of screen; the original mode needs about 253 dp.
        val visibleRowHeightPx = dialogHeightPx * rowUnits / guideUnits
        return visibleRowHeightPx + marginDp <= dialogHeightPx
    }

    fun dialogHeightScale(showCableCalibration: Boolean): Float {
        return if (showCableCalibration) {
            CABLE_DIALOG_HEIGHT_SCALE
        } else {
            ORIGINAL_DIALOG_HEIGHT_SCALE
        }
    }
}
