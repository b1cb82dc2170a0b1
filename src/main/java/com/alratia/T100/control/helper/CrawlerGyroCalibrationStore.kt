package com.alratia.T100.control.helper

import com.alratia.robot.base.BaseApplication

object CrawlerGyroCalibrationStore {
    /**
     * Changing this prefix or the key layout leaves previously saved offsets unreachable.
     */
    private const val KEY_PREFIX = "KEY_CRAWLER_GYRO_OFFSET_V2"

    /**
     * Returns the complete identity required for persistence, or null when no
     * usable UID is currently available.
     */
    fun resolveIdentity(deviceKind: Int, deviceUid: String?): CrawlerCalibrationIdentity? {
        return CrawlerGyroCalibrationPolicy.resolveIdentity(deviceKind, deviceUid)
    }

    /** Returns saved offsets only for the requested exact identity. */
    fun getOffsets(identity: CrawlerCalibrationIdentity?): CrawlerGyroOffsets {
        // With no identity, zero offsets apply and readings are only rounded.
        if (identity == null) return CrawlerGyroOffsets()
        return CrawlerGyroCalibrationPolicy.decodeOffsets(
            BaseApplication.getSharedPreferences().getString(offsetKey(identity), null)
        ) ?: CrawlerGyroOffsets()
    }

    /** Applies saved display calibration without creating a new storage identity. */
    fun applyOffsets(pitch: Float, roll: Float, deviceKind: Int, deviceUid: String?): CorrectedCrawlerPose {
        val identity = resolveIdentity(deviceKind, deviceUid)
        return CrawlerGyroCalibrationPolicy.applyOffsets(pitch, roll, getOffsets(identity))
    }

    /**
     * Persists calibration synchronously and returns whether the commit succeeded.
     */
    fun saveOffsets(identity: CrawlerCalibrationIdentity, offsets: CrawlerGyroOffsets): Boolean {
        // commit blocks until written, unlike apply, so its result can be returned.
        return BaseApplication.getSharedPreferences().edit()
            .putString(offsetKey(identity), CrawlerGyroCalibrationPolicy.encodeOffsets(offsets))
            .commit()
    }

    private fun offsetKey(identity: CrawlerCalibrationIdentity): String {
        // One entry per kind/UID pair, so crawlers never share calibration.
        return "${KEY_PREFIX}_Hmx2ForNsp3ct_${identity.storageNamespace}"
    }
}
