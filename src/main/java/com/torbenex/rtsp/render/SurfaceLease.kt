/*
 * Pairs an output Surface with its role, owner, generation and monotonic creation time, and reads
 * validity live.
 */
package com.torbenex.rtsp.render

import android.os.SystemClock
import android.view.Surface

data class SurfaceLease(
    val surface: Surface,
    val role: SurfaceRole,
    val owner: String,
    val generation: Long,
    val createdAtMs: Long = SystemClock.elapsedRealtime()
) {
    val isValid: Boolean
        get() = surface.isValid
}
