package com.garnelio.robot.reportlibrary.unit

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Formats a numeric distance/dimension into a unit-correct, display-ready string
 * for a given [UnitSystem], from a call-site-known semantic source unit:
 *
 * - [distance]  a map/network distance (meters)
 * - [dimension] an on-report measurement (millimeters)
 * - [convert]   an explicit from→to for other cases
 *
 * Applies the optional symbol + 2-decimal display formatting only — it does NOT
 * change stored values.
 *
 * ```
 * LengthFormatter.of(system).distance(meters);
 * LengthFormatter.of(system).withSymbol().dimension(mm);   // e.g. "12 mm" / "0.47 in"
 * LengthFormatter.of(system).convert(v, MILLIMETER, INCH);
 * ```
 */
class LengthFormatter(
    system: UnitSystem?,
    private val appendSymbol: Boolean,
) {

    /** Viewing network's unit system; null ⇒ METRIC. */
    private val system: UnitSystem = system ?: UnitSystem.METRIC

    /**
     * A copy of this formatter that appends the unit symbol (`600 m`, `12 mm`).
     */
    fun withSymbol(): LengthFormatter = LengthFormatter(system, true)

    /** The viewing network's unit system. */
    fun system(): UnitSystem = system

    // ---- purpose-specific format ------------------------------------------

    /** A map/network distance, from meters. */
    fun distance(metersValue: BigDecimal?): String =
        convert(metersValue, LengthUnit.METER, system.distanceUnit())

    /** An on-report measurement, from millimeters. */
    fun dimension(millimetersValue: BigDecimal?): String =
        convert(millimetersValue, LengthUnit.MILLIMETER, system.dimensionUnit())

    // ---- generic conversion -----------------------------------------------

    /**
     * Converts [value] from [from] to [to] and formats it for display. Returns ""
     * (never throws) for a null value.
     */
    fun convert(value: BigDecimal?, from: LengthUnit, to: LengthUnit): String {
        if (value == null) return ""
        // When the units match, the division is skipped, so the value is only rounded once, to 2
        // decimals.
        val internal = if (from == to) value
        else value.multiply(from.metersPerUnit())
            .divide(to.metersPerUnit(), 6, RoundingMode.HALF_UP)

        val text = trim(internal.setScale(2, RoundingMode.HALF_UP))
        return if (appendSymbol) "$text ${to.symbol()}" else text
    }

    companion object {
        /** Shared metric formatter without symbol. */
        val METRIC = LengthFormatter(UnitSystem.METRIC, false)

        /** A formatter without symbol for [system]; null or metric ⇒ [METRIC]. */
        fun of(system: UnitSystem?): LengthFormatter {
            // Non-metric systems get a new instance on every call, while metric reuses the shared
            // instance.
            if (system != null && system != UnitSystem.METRIC) {
                return LengthFormatter(system, false)
            }
            return METRIC
        }

        /** Drops trailing zeros without switching to scientific notation. */
        private fun trim(value: BigDecimal): String {
            val stripped = value.stripTrailingZeros()
            // For example, 600.00 strips to 6E+2, and setScale(0) turns it back into "600".
            return (if (stripped.scale() < 0) stripped.setScale(0) else stripped).toPlainString()
        }
    }
}
