/*
 * Gives the recorder a no-argument callback that marks its encoder surface rendered.
 */
package com.torbenex.rtsp

internal class GlWatermarkSurfaceMp4RecorderAttachEncoderSurface3(
    private val recorder: GlWatermarkSurfaceMp4Recorder
) : () -> Unit {
    override fun invoke(): Unit = recorder.markEncoderSurfaceRendered()
}
