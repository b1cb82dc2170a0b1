/*
 * Holds the HMX and input-method APK candidates; either one may be null.
 */
package com.alratia.robot.utils

data class SoftwareApkCandidates(
    val hmx: ApkCandidate?,
    val inputMethod: ApkCandidate?
)
