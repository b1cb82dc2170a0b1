/*
 * Averages pitch and roll gyro samples after dropping non-finite values and trimming outliers, and
 * returns null unless both axes keep at least five values; each axis goes through the same routine
 * on its own.
 */
package com.alratia.robot.ui.dialog.calibration

internal object GyroCalibrationSampleAnalyzer {
    private const val MIN_VALID_SAMPLE_COUNT = 5
    private const val OUTLIER_TRIM_RATIO = 0.1f

    data class Result(val pitchAverage: Float, val rollAverage: Float)

    fun analyze(pitchSamples: List<Float>, rollSamples: List<Float>): Result? {
        val pitchCentral = centralValues(pitchSamples)
        val rollCentral = centralValues(rollSamples)
        if (pitchCentral.size < MIN_VALID_SAMPLE_COUNT || rollCentral.size < MIN_VALID_SAMPLE_COUNT) {
            return null
        }
        return Result(
            pitchAverage = pitchCentral.average().toFloat(),
            rollAverage = rollCentral.average().toFloat()
        )
    }

    // 去掉非有限值并排序；样本足够多时两端各裁掉一部分离群值
    private fun centralValues(samples: List<Float>): List<Float> {
        val valid = samples.filter { it.isFinite() }.sorted()
        if (valid.size < MIN_VALID_SAMPLE_COUNT) return valid
        // Trimming starts at ten values: 10 values lose 1 from each end, leaving 8, and 25 values
        // lose 2 from each end, leaving 21.
        val trimCount = if (valid.size >= MIN_VALID_SAMPLE_COUNT * 2) {
            (valid.size * OUTLIER_TRIM_RATIO).toInt().coerceAtLeast(1)
        } else {
            0
        }
        return valid.subList(trimCount, valid.size - trimCount)
    }
}
