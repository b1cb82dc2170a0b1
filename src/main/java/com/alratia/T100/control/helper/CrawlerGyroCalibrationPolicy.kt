package com.alratia.T100.control.helper

import java.util.Locale
import kotlin.math.roundToInt

/**
 * Gyro calibration policy.
 *
 * Offsets are kept at a resolution of 0.1 degree and stored per (kind, UID) identity.
 */
object CrawlerGyroCalibrationPolicy {
    private const val ANGLE_RESOLUTION_SCALE = 10f

    /** Returns null for an out-of-range kind or a missing or placeholder UID. */
    fun resolveIdentity(deviceKind: Int, deviceUid: String?): CrawlerCalibrationIdentity? {
        // Kinds 0 and 255 are rejected along with anything outside 1..254.
        if (deviceKind !in 1..254) return null
        // Trimming and ROOT upper-casing make " ab12 " and "AB12" share storage, free of locale
        // case rules.
        val normalizedUid = deviceUid?.trim()?.uppercase(Locale.ROOT).orEmpty()
        if (normalizedUid.isEmpty() || normalizedUid.isPlaceholderUid()) return null
        return CrawlerCalibrationIdentity(deviceKind, normalizedUid)
    }

    /** Fixed-width upper-case hex that keeps leading zeros. */
    fun canonicalUid(uidBytes: ByteArray): String {
        val HEX = "0123456789ABCDEF"
        // Two characters per byte keep leading zeros: [0x0A, 0xFF] gives "0AFF".
        return buildString(uidBytes.size * 2) {
            for (byte in uidBytes) {
                val value = byte.toInt() and 0xFF
                append(HEX[value ushr 4])
                append(HEX[value and 0x0F])
            }
        }
    }

    /**
     * Calculate the offsets from the current pitch and roll.
     * Offsets represent the compensation value to add to raw values.
     * 
     * @param currentOffsets Existing offsets
     * @param currentPitch Current pitch
     * @param currentRoll Current roll
     * @return New offsets
     */
    fun calculateOffsets(
        currentOffsets: CrawlerGyroOffsets,
        currentPitch: Float,
        currentRoll: Float,
    ): CrawlerGyroOffsets {
        // If currentPitch is the corrected reading, the corrected value becomes zero. Raw 2.0 with
        // old offset 0.5 reads 2.5, the new offset is 0.5-2.5 = -2.0, and 2.0 + -2.0 = 0.
        return CrawlerGyroOffsets(
            pitch = normalizeAngle(currentOffsets.pitch - currentPitch),
            roll = normalizeAngle(currentOffsets.roll - currentRoll),
        )
    }

    /**
     * Apply offset to a raw angle value.
     *
     * @param angle Raw angle in degrees
     * @param offset Calibration offset
     * @return Corrected angle, rounded to 0.1 degree
     */
    fun applyOffset(angle: Float, offset: Float): Float = normalizeAngle(angle + offset)

    /**
     * Apply offsets to pitch and roll in one call.
     *
     * @param pitch Raw pitch value
     * @param roll Raw roll value
     * @param offsets Offset values
     * @return Corrected pitch and roll
     */
    fun applyOffsets(pitch: Float, roll: Float, offsets: CrawlerGyroOffsets): CorrectedCrawlerPose {
        return CorrectedCrawlerPose(
            pitch = applyOffset(pitch, offsets.pitch),
            roll = applyOffset(roll, offsets.roll),
        )
    }

    private fun normalizeAngle(angle: Float): Float {
        // Non-finite values pass through unchanged, because roundToInt throws on NaN.
        if (!angle.isFinite()) return angle

        // 1.26 gives 12.6, rounds to 13, and returns 1.3. Ties round up, so -0.05 gives 0.
        val normalizedAngle = (angle * ANGLE_RESOLUTION_SCALE).roundToInt() / ANGLE_RESOLUTION_SCALE
        return if (normalizedAngle == 0f) 0f else normalizedAngle
    }

    /** Stores the exact Float bit patterns. */
    fun encodeOffsets(offsets: CrawlerGyroOffsets): String {
        // Raw bits avoid decimal rounding and locale separators. 1.5f is stored as 1069547520.
        return "${offsets.pitch.toRawBits()},${offsets.roll.toRawBits()}"
    }

    fun decodeOffsets(encoded: String?): CrawlerGyroOffsets? {
        // With limit 2, any extra comma stays in the roll text and makes it fail to parse.
        val parts = encoded?.split(',', limit = 2) ?: return null
        if (parts.size != 2) return null
        val pitch = parts[0].toIntOrNull()?.let(Float::fromBits) ?: return null
        val roll = parts[1].toIntOrNull()?.let(Float::fromBits) ?: return null
        // Non-finite bit patterns are rejected so they can't become offsets. Callers then fall
        // back to zeros.
        return if (pitch.isFinite() && roll.isFinite()) CrawlerGyroOffsets(pitch, roll) else null
    }

    private fun String.isPlaceholderUid(): Boolean = all { it == '0' } || all { it == 'F' }
}
