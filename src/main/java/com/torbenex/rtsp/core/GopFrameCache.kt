/*
 * Keeps the frames from the most recent keyframe onward, up to maxSize, for handing to a new
 * consumer. Every offered frame is scanned for parameter-set NAL units, and the latest one of each
 * type is remembered per codec. When a keyframe that lacks the required config arrives, and every
 * required type has been seen, a non-rendering config frame is placed ahead of it. All state is
 * guarded by one lock, so offer, snapshot and clear may be called from different threads.
 */
package com.torbenex.rtsp.core

import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.NalUtil
import com.torbenex.rtsp.VideoCodec
import java.util.ArrayDeque

internal class GopFrameCache(private val maxSize: Int) {
    private val lock = Any()
    private val frames = ArrayDeque<EncodedVideoFrame>(maxSize)
    private val codecConfigByCodec = mutableMapOf<VideoCodec, MutableMap<Int, ByteArray>>()

    fun offer(frame: EncodedVideoFrame) {
        synchronized(lock) {
            rememberCodecConfig(frame)
            if (frame.keyFrame || frame.hasKeyFrameNal) {
                // A keyframe starts a new GOP, so everything cached before it is discarded.
                frames.clear()
                if (!frame.hasRequiredCodecConfig) {
                    buildCodecConfigFrame(reference = frame)?.let { configFrame ->
                        offerLastBounded(configFrame)
                    }
                }
            }
            offerLastBounded(frame)
        }
    }

    fun snapshot(): List<EncodedVideoFrame> =
        synchronized(lock) { frames.toList() }

    fun clear() {
        synchronized(lock) {
            frames.clear()
            codecConfigByCodec.clear()
        }
    }

    private fun rememberCodecConfig(frame: EncodedVideoFrame) {
        val configNals = codecConfigByCodec.getOrPut(frame.codec) { mutableMapOf() }
        NalUtil.splitAnnexB(frame.data).forEach { nal ->
            val type = frame.codecConfigType(nal) ?: return@forEach
            // A later NAL of the same type overwrites the earlier one.
            configNals[type] = NalUtil.withStartCode(frame.data, nal)
        }
    }

    private fun buildCodecConfigFrame(reference: EncodedVideoFrame): EncodedVideoFrame? {
        val configNals = codecConfigByCodec[reference.codec] ?: return null
        val requiredTypes = reference.codec.requiredCodecConfigTypes()
        // If any required type is still missing, no config frame is built and the keyframe is
        // cached on its own.
        if (requiredTypes.any { it !in configNals }) return null

        // The bytes are concatenated in required-type order; for H.265 this gives VPS, then SPS,
        // then PPS.
        val data = requiredTypes.fold(ByteArray(0)) { acc, type -> acc + configNals.getValue(type) }
        return EncodedVideoFrame(
            data = data,
            ptsUs = reference.ptsUs,
            keyFrame = false,
            codec = reference.codec,
            renderFrame = false,
        )
    }

    private fun EncodedVideoFrame.codecConfigType(nal: NalUtil.Nal): Int? =
        when (codec) {
            VideoCodec.H264 -> NalUtil.h264NalType(data, nal).takeIf { it in H264_CONFIG_TYPES }
            VideoCodec.H265 -> NalUtil.h265NalType(data, nal).takeIf { it in H265_CONFIG_TYPES }
        }

    private fun VideoCodec.requiredCodecConfigTypes(): IntArray =
        when (this) {
            VideoCodec.H264 -> H264_CONFIG_TYPES
            VideoCodec.H265 -> H265_CONFIG_TYPES
        }

    private fun offerLastBounded(frame: EncodedVideoFrame) {
        // When the deque is full, the oldest frame is dropped. With a limit of 60, a GOP longer
        // than that loses its config and keyframe from the head.
        if (frames.size >= maxSize) frames.pollFirst()
        frames.offerLast(frame)
    }

    private companion object {
        // H.264 SPS, PPS
        val H264_CONFIG_TYPES = intArrayOf(7, 8)
        // H.265 VPS, SPS, PPS
        val H265_CONFIG_TYPES = intArrayOf(32, 33, 34)
    }
}
