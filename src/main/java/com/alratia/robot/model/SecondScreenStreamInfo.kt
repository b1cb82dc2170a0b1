/*
 * Immutable snapshot of whether an OSD stream is wanted, ready, and where.
 */
package com.alratia.robot.model

data class SecondScreenStreamInfo(
    val needOsdStream: Boolean = false,
    val streamReady: Boolean = false,
    val streamUrl: String? = null
)
