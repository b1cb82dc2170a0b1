/*
 * Wraps the recorder as a callback that marks its encoder surface as rendered.
 */
package com.torbenex.rtsp

internal class GlWatermarkSurfaceMp4RecorderAttachEncoderSurface2(
    private val recorder: GlWatermarkSurfaceMp4Recorder
) : () -> Unit {
    override fun invoke(): Unit = recorder.markEncoderSurfaceRendered()
}
