/*
 * Groups three recording settings as an immutable data class with value equality and copy.
 */
package com.torbenex.rtsp.core

data class SharedGlRecordingStrategy(
    val sourceFrameDriven: Boolean,
    val dropLateFrames: Boolean,
    val maxFramesPerSourceFrame: Int
)
