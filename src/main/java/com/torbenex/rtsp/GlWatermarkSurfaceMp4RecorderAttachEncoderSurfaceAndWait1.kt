/*
 * Adapts the recorder into a callback that marks its encoder surface rendered.
 */
package com.torbenex.rtsp

internal class GlWatermarkSurfaceMp4RecorderAttachEncoderSurfaceAndWait1(
    private val recorder: GlWatermarkSurfaceMp4Recorder
) : () -> Unit {
    override fun invoke(): Unit = recorder.markEncoderSurfaceRendered()
}
