/*
 * Maps a buffer size to its visible size. Each side is first raised to at least 2, so 0x0 becomes
 * 2x2. A 1920x1088 buffer in either orientation is trimmed to 1080 rows. Every other size passes
 * through unchanged.
 */
package com.torbenex.rtsp

object VideoVisibleSize {
    // 1080p buffers padded to 1088 rows are mapped back to their visible size.
    fun fromBuffer(width: Int, height: Int): VisibleVideoSize {
        val bufferWidth = width.coerceAtLeast(MIN_DIMENSION)
        val bufferHeight = height.coerceAtLeast(MIN_DIMENSION)
        if (bufferWidth == FULL_HD_WIDTH && bufferHeight == FULL_HD_ALIGNED_HEIGHT) {
            return VisibleVideoSize(width = FULL_HD_WIDTH, height = FULL_HD_VISIBLE_HEIGHT)
        }
        // Rotated case: 1088x1920 becomes 1080x1920.
        if (bufferWidth == FULL_HD_ALIGNED_HEIGHT && bufferHeight == FULL_HD_WIDTH) {
            return VisibleVideoSize(width = FULL_HD_VISIBLE_HEIGHT, height = FULL_HD_WIDTH)
        }
        return VisibleVideoSize(width = bufferWidth, height = bufferHeight)
    }

    private const val FULL_HD_WIDTH = 1920
    private const val FULL_HD_ALIGNED_HEIGHT = 1088
    private const val FULL_HD_VISIBLE_HEIGHT = 1080
    private const val MIN_DIMENSION = 2
}
