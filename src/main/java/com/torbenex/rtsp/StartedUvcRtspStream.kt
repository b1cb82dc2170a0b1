/*
 * Result of starting a UVC RTSP stream: its path, URL suffix and config.
 */
package com.torbenex.rtsp

data class StartedUvcRtspStream(
    val path: String,
    val urlSuffix: String,
    val config: UvcRtspPushConfig,
)
