/*
 * Converts between degrees and the integer protocol value; quantize round-trips through encode and
 * decode, so callers see the angle as it will be sent.
 */
package com.alratia.T100.control.helper

import kotlin.math.roundToInt

/** Encodes angle offsets as signed tenths of a degree, clamped to the 16-bit range. */
object CrawlerAngleOffsetCodec {
    private const val UNITS_PER_DEGREE = 10f
    private const val MIN_PROTOCOL_VALUE = Short.MIN_VALUE.toInt()
    private const val MAX_PROTOCOL_VALUE = Short.MAX_VALUE.toInt()

    fun encode(angleDegrees: Float): Int? {
        if (!angleDegrees.isFinite()) return null

        // 12.34 becomes 123.4, rounds to 123 and decodes to 12.3; 5000 clamps to 32767.
        return (angleDegrees * UNITS_PER_DEGREE)
            .roundToInt()
            .coerceIn(MIN_PROTOCOL_VALUE, MAX_PROTOCOL_VALUE)
    }

    fun quantize(angleDegrees: Float): Float? {
        val protocolValue = encode(angleDegrees) ?: return null
        return decode(protocolValue)
    }

    fun decode(protocolValue: Int): Float = protocolValue / UNITS_PER_DEGREE
}
