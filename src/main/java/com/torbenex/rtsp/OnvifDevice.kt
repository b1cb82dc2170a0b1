/*
 * Holds a device's service URL, address and identity strings; only rtspUrl is mutable and
 * nullable.
 */
package com.torbenex.rtsp

data class OnvifDevice(
    val serviceUrl: String,
    val ipAddress: String,
    val model: String = "",
    val manufacturer: String = "",
    val firmwareVersion: String = "",
    val serialNumber: String = "",
    val deviceName: String = "",
    var rtspUrl: String? = null
)
