/*
 * Picks one DeviceProfile by searching the device's build identifiers for vendor or chip names.
 */
package com.torbenex.rtsp.device

import android.os.Build
import java.util.Locale

object DeviceProfileManager {
    /**
     * Detection runs once, on the first read, and every later read returns that same profile.
     */
    val current: DeviceProfile by lazy { detect() }

    fun detect(): DeviceProfile {
        // The join is lowercased, so matching ignores case, and null fields become empty strings.
        val tokens = listOf(
            Build.MANUFACTURER,
            Build.BRAND,
            Build.HARDWARE,
            Build.BOARD,
            Build.DEVICE,
            Build.MODEL,
            Build.PRODUCT,
            Build.FINGERPRINT
        ).joinToString(" ") { it.orEmpty() }.lowercase(Locale.US)
        // Samsung is checked first, so it wins when a build also names a Rockchip chip.
        return when {
            "samsung" in tokens -> SamsungProfile
            "rk3588" in tokens || "rockchip" in tokens || "rk356" in tokens || "rk33" in tokens -> RKProfile
            else -> GenericProfile
        }
    }
}
