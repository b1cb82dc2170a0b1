package com.garnelio.robot.reportlibrary.unit

import java.math.BigDecimal

/**
 * Canonical length units, anchored to an exact international-meter factor so
 * conversions are lossless in [BigDecimal].
 *
 * Reference meter: [METER].
 * - MILLIMETER = 0.001   (1 mm)
 * - INCH       = 0.0254  (exact, 1 in = 0.0254 m)
 * - FOOT       = 0.3048  (exact, 1 ft = 12 in)
 *
 * Dividing by these factors is not exact in general, so callers divide with an
 * explicit scale and [java.math.RoundingMode.HALF_UP].
 */
enum class LengthUnit(
    private val symbol: String,
    private val metersPerUnit: BigDecimal,
) {
    /**
     * The factors are built from strings so they are exact decimals. A double literal such as
     * 0.0254 would carry binary rounding error.
     */
    MILLIMETER("mm", BigDecimal("0.001")),
    METER("m", BigDecimal.ONE),
    INCH("in", BigDecimal("0.0254")),
    FOOT("ft", BigDecimal("0.3048"));

    fun symbol() = symbol

    /** The value of one unit expressed in meters. */
    fun metersPerUnit() = metersPerUnit
}
