/*
 * Describes one scanned Wi-Fi network, with helpers that read its capability string and signal
 * level.
 */
package com.alratia.robot.model

data class WifiItem(
    val ssid: String,
    val bssid: String,
    val capabilities: String,
    val level: Int,
    val isConnected: Boolean = false,
    val isSaved: Boolean = false
) {
    fun isSecure(): Boolean {
        return capabilities.contains("WEP") || capabilities.contains("WPA") || capabilities.contains("WPA2") || capabilities.contains("EAP")
    }

    fun getSignalLevel(): Int {
        return when {
            // Buckets level into 1–4; e.g. -65 fails the -60 test but passes -70, giving 2.
            level >= -50 -> 4
            level >= -60 -> 3
            level >= -70 -> 2
            else -> 1
        }
    }

    fun type(): String {
        return when {
            // WPA2 is tested before WPA since any string containing WPA2 also contains WPA; no
            // match falls back to WPA2.
            capabilities.contains("WPA2") -> "WPA2"
            capabilities.contains("WEP") -> "WEP"
            capabilities.contains("WPA") -> "WPA"
            else -> "WPA2"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as WifiItem
        // Equality uses ssid only, so entries differing just in bssid or level collapse in sets;
        // hashCode below matches.
        return ssid == other.ssid
    }

    override fun hashCode(): Int {
        return ssid.hashCode()
    }
}
