/*
 * Holds one encoded video access unit with its timestamp and codec. It answers NAL-level questions
 * by inspecting the bytes once through NalUtil and then reading the cached result.
 */
package com.torbenex.rtsp

import kotlin.LazyThreadSafetyMode

data class EncodedVideoFrame(
    val data: ByteArray,
    val ptsUs: Long,
    val keyFrame: Boolean,
    val codec: VideoCodec,
    val renderFrame: Boolean = true,
) {
    /**
     * Inspected on first use of any derived property below. NONE mode takes no lock for this.
     */
    val nalInfo: EncodedFrameNalInfo by lazy(LazyThreadSafetyMode.NONE) {
        NalUtil.inspect(data, codec)
    }

    val hasKeyFrameNal: Boolean
        get() = nalInfo.hasKeyFrame

    val hasVideoSlice: Boolean
        get() = nalInfo.hasVideoSlice

    /**
     * Unlike hasCodecConfig, every parameter set the codec needs must be present, so H.265 also
     * requires a VPS.
     */
    val hasRequiredCodecConfig: Boolean
        get() = when (codec) {
            VideoCodec.H264 -> nalInfo.hasSps && nalInfo.hasPps
            VideoCodec.H265 -> nalInfo.hasVps && nalInfo.hasSps && nalInfo.hasPps
        }

    val hasCodecConfig: Boolean
        get() = nalInfo.hasSps || nalInfo.hasPps || nalInfo.hasVps

    val safeNonReferenceAccessUnit: Boolean
        get() = nalInfo.safeNonReferenceAccessUnit

    val onlyParameterSetsOrAud: Boolean
        get() = nalInfo.onlyParameterSetsOrAud
}
