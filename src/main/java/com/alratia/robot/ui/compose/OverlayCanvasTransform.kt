/*
 * Bundles a source width and height with separate horizontal and vertical scale factors.
 */
package com.alratia.robot.ui.compose

internal data class OverlayCanvasTransform(
    val sourceWidth: Float,
    val sourceHeight: Float,
    val scaleX: Float,
    val scaleY: Float
)
