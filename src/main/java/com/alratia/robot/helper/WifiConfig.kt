package com.alratia.robot.helper

/**
 * Built by parseWifiString; password, ip and deviceType stay null when absent.
 */
data class WifiConfig(
    val ssid: String,
    val password: String?,
    val type: String, // e.g. WPA or WEP
    val ip: String? = null,
    val deviceType: String? = null
)
