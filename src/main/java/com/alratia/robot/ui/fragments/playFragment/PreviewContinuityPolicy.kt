/*
 * Stateless rules for keeping the preview visually continuous, chosen from the SDK level and from
 * frame availability.
 */
package com.alratia.robot.ui.fragments.playFragment

object PreviewContinuityPolicy {
    private const val ATTACHMENT_SURFACE_LIFECYCLE_MIN_SDK = 34

    /**
     * For example, 34 gives true and 33 gives false.
     */
    fun keepSurfaceWhileAttached(sdkInt: Int): Boolean =
        sdkInt >= ATTACHMENT_SURFACE_LIFECYCLE_MIN_SDK

    fun coverContent(hasUsableLastFrame: Boolean): PreviewCoverContent =
        if (hasUsableLastFrame) PreviewCoverContent.LAST_FRAME else PreviewCoverContent.BLACK
}
