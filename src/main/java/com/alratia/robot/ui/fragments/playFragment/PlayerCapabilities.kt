/*
 * Immutable feature flags that a runtime reports through its capabilities property, for callers
 * deciding how to handle preview views, surfaces and the second screen. Because it is a data
 * class, equality compares all six flags, so equal flag sets count as equal.
 */
package com.alratia.robot.ui.fragments.playFragment

/**
 * Fixed feature flags per engine; GARNELIO and EASY differ only in preview view type and whether
 * recording survives preview detach.
 */
data class PlayerCapabilities(
    val supportViewLayerSwitch: Boolean,
    val supportHotPreviewSurface: Boolean,
    val supportSharedSurface: Boolean,
    val previewUsesTextureView: Boolean,
    val keepRecordingOnPreviewDetach: Boolean,
    val supportLowLatencySecondScreen: Boolean
) {
    companion object {
        /**
         * Previews without a TextureView and keeps recording when the preview detaches.
         */
        val GARNELIO = PlayerCapabilities(
            supportViewLayerSwitch = true,
            supportHotPreviewSurface = true,
            supportSharedSurface = true,
            previewUsesTextureView = false,
            keepRecordingOnPreviewDetach = true,
            supportLowLatencySecondScreen = true
        )

        /**
         * EasyPlayerRuntime reports this set.
         */
        val EASY = PlayerCapabilities(
            supportViewLayerSwitch = true,
            supportHotPreviewSurface = true,
            supportSharedSurface = true,
            previewUsesTextureView = true,
            keepRecordingOnPreviewDetach = false,
            supportLowLatencySecondScreen = true
        )
    }
}
