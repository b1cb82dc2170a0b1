/*
 * Restricted macros are allowed only when both the crawler and the PTZ head pass their own model
 * and firmware checks; the crawler is checked first, and a failure there skips the PTZ check.
 * Version strings such as "V1.0.29" are parsed into numeric triples and compared field by field,
 * and any unknown model or unparseable version yields false.
 */
package com.alratia.robot.utils

import android.util.Log
import kotlin.text.Regex

/**
 * Decides whether restricted PTZ macro actions may be shown, based on the crawler and PTZ
 * models and their firmware versions.
 */
object PtzMacroCapabilityPolicy {

    fun canShowRestrictedMacros(
        crawlerModel: String,
        crawlerVersion: String,
        ptzModel: String,
        ptzVersion: String
    ): Boolean {
        if (!isCrawlerSupported(crawlerModel, crawlerVersion)) return false
        return isPtzSupported(ptzModel, ptzVersion)
    }

    private fun isCrawlerSupported(model: String, version: String): Boolean = when (model.trim()) {
        "ALPS90", "ALPS150", "CRC90" -> true
        "CRC130" -> isCrc130VersionSupported(version)
        else -> false
    }

    private fun isCrc130VersionSupported(version: String): Boolean {
        val current = parseVersion(version) ?: return false
        return when (current.major) {
            // The thresholds are exclusive, so V1.0.28 is rejected and V1.0.29 accepted; major
            // versions other than 1 and 2 are refused.
            1 -> current > CRC130_V1_MIN_VERSION
            2 -> current > CRC130_V2_MIN_VERSION
            else -> false
        }
    }

    private fun isPtzSupported(model: String, version: String): Boolean {
        Log.d("dsfsdfsdfdsfds", "isPtzSupported: $version")
        val current = parseVersion(version) ?: return false
        // The C50 has one threshold for all major versions, so V3.0.0 passes, while the C90
        // accepts only majors 1 and 2.
        return when (model.trim()) {
            "C50" -> current > C50_PTZ_MIN_VERSION
            "C90" -> when (current.major) {
                1 -> current > C90_PTZ_V1_MIN_VERSION
                2 -> current > C90_PTZ_V2_MIN_VERSION
                else -> false
            }
            else -> false
        }
    }

    private fun parseVersion(value: String): FirmwareVersion? {
        // The whole trimmed string must match, including the capital V, so "1.0.28" and "V1.0"
        // give null, as does a number too large for Int.
        val match = VERSION_PATTERN.matchEntire(value.trim()) ?: return null
        return FirmwareVersion(
            major = match.groupValues[1].toIntOrNull() ?: return null,
            minor = match.groupValues[2].toIntOrNull() ?: return null,
            patch = match.groupValues[3].toIntOrNull() ?: return null
        )
    }

    private data class FirmwareVersion(
        val major: Int,
        val minor: Int,
        val patch: Int
    ) : Comparable<FirmwareVersion> {
        override fun compareTo(other: FirmwareVersion): Int = when {
            // Comparison is numeric, so V1.10.0 ranks above V1.9.0, unlike a plain string
            // comparison.
            major != other.major -> major.compareTo(other.major)
            minor != other.minor -> minor.compareTo(other.minor)
            else -> patch.compareTo(other.patch)
        }
    }

    private val VERSION_PATTERN = Regex("^V(\\d+)\\.(\\d+)\\.(\\d+)$")
    private val CRC130_V1_MIN_VERSION = FirmwareVersion(1, 0, 28)
    private val CRC130_V2_MIN_VERSION = FirmwareVersion(2, 0, 9)
    private val C90_PTZ_V1_MIN_VERSION = FirmwareVersion(1, 3, 3)
    private val C90_PTZ_V2_MIN_VERSION = FirmwareVersion(2, 0, 14)
    private val C50_PTZ_MIN_VERSION = FirmwareVersion(2, 2, 8)
}
