/*
 * Chooses between rebinding the output surface in place and restarting the preview decoder.
 */
package com.torbenex.rtsp.decoder

internal object SurfaceResumeRecoveryPolicy {
    fun resolve(profileName: String, outputWasSuspended: Boolean): SurfaceResumeAction =
        if (outputWasSuspended && profileName.equals("Samsung", ignoreCase = true)) {
            SurfaceResumeAction.RESTART_PREVIEW_DECODER
        } else {
            SurfaceResumeAction.HOT_REBIND
        }

    fun resolveStalledOutput(sharedGlActive: Boolean): SurfaceResumeAction =
        if (sharedGlActive) SurfaceResumeAction.HOT_REBIND else SurfaceResumeAction.RESTART_PREVIEW_DECODER
}
