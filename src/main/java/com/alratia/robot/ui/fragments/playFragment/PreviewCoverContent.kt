package com.alratia.robot.ui.fragments.playFragment

/**
 * Content shown over the preview: plain black or the last frame.
 */
enum class PreviewCoverContent {
    BLACK,
    LAST_FRAME
}
