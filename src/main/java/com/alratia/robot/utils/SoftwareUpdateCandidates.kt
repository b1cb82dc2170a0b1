/*
 * Puts the APK candidates together with a list of BinCandidate entries.
 */
package com.alratia.robot.utils

data class SoftwareUpdateCandidates(
    val apks: SoftwareApkCandidates,
    val bins: List<BinCandidate>
)
