package com.garnelio.robot.reportlibrary.unit

import com.garnelio.robot.reportlibrary.model.enums.CodeEnum

/**
 * A network's unit system. Resolves to a distance unit (map / GPS / locations)
 * and a dimension unit (rendered on-report inspection measurements).
 *
 * Absent / unrecognised resolves to [METRIC].
 */
enum class UnitSystem(
    private val distanceUnit: LengthUnit,
    private val dimensionUnit: LengthUnit,
) : CodeEnum {

    METRIC(LengthUnit.METER, LengthUnit.MILLIMETER),
    IMPERIAL(LengthUnit.FOOT, LengthUnit.INCH);

    /** Distance unit (meters for metric; feet for imperial). */
    fun distanceUnit() = distanceUnit

    /** On-report dimension unit (millimeters for metric; inches for imperial). */
    fun dimensionUnit() = dimensionUnit

    /**
     * The code is the constant name, so renaming a constant changes the code that gets stored or
     * sent.
     */
    override fun code(): String = name

    companion object {
        /**
         * Parses a unit-system name ignoring case and surrounding whitespace;
         * "us" and "ft" also mean [IMPERIAL]; null or unknown → [METRIC].
         */
        fun parse(name: String?): UnitSystem {
            if (name == null) return METRIC
            val key = name.trim { it <= ' ' }
            for (u in entries) {
                // Enum names match first, case-insensitively, so " metric " gives METRIC.
                if (u.name.equals(key, ignoreCase = true)) return u
            }
            if ("imperial".equals(key, ignoreCase = true) ||
                "us".equals(key, ignoreCase = true) ||
                "ft".equals(key, ignoreCase = true)) {
                return IMPERIAL
            }
            // Any other text, such as "feet", falls back to METRIC instead of failing.
            return METRIC
        }
    }
}
