/*
 * Holds a snapshot of a preview's render state; trusted is false unless it is given.
 */
package com.torbenex.rtsp

data class SharedPreviewStatus(
    val active: Boolean,
    val renderedFrames: Long,
    val lastRenderedAtMs: Long,
    val surfaceValid: Boolean,
    val width: Int,
    val height: Int,
    val message: String,
    val trusted: Boolean = false
)
