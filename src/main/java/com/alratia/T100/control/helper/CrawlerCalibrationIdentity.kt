package com.alratia.T100.control.helper

/** Namespaces calibration by crawler type and device UID. */
data class CrawlerCalibrationIdentity(
    val deviceKind: Int,
    val deviceUid: String,
) {
    /**
     * Kind 3 with UID "0A1B" gives "M3_U0A1B". This is part of the preferences key, so changing
     * the format orphans saved offsets.
     */
    val storageNamespace: String = "M${deviceKind}_U$deviceUid"
}
