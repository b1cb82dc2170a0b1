package com.torbenex.rtsp

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.util.Log
import kotlin.jvm.JvmStatic

/**
 * Queries the device's hardware video decoder capabilities to determine the maximum
 * safe decode resolution. Tries larger candidates first (up to device max), falling
 * back to smaller sizes. Results are cached per codec.
 */
object DeviceCodecCapability {

    private const val TAG = "DeviceCodecCapability"
    private const val PROBE_FRAME_RATE = 30.0

    /**
     * Standard resolution candidates ordered from highest to lowest.
     * The query tries each one and returns the first the device actually supports.
     */
    private val RESOLUTION_CANDIDATES = listOf(
        4096 to 2160, // DCI 4K
        3840 to 2160, // UHD
        2560 to 1440, // QHD
        2048 to 1080, // 2K DCI
        1920 to 1080, // FHD (1080p)
        1280 to 720,  // HD (720p)
        960 to 540,   // qHD
        854 to 480,   // FWVGA (480p)
        640 to 360,   // nHD (360p)
        480 to 270    // Minimum
    )

    data class VideoSize(val width: Int, val height: Int) {
        val pixels: Long get() = width.toLong() * height.toLong()

        override fun toString(): String = "${width}x${height}"
    }

    private val cache = mutableMapOf<String, VideoSize?>()

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /**
     * Get the maximum safe decode resolution reported by the device's decoders
     * for the given [codec], preferring hardware decoders. Returns null if no
     * decoder is found.
     *
     * This is device-wide and independent of the source resolution. Callers should compare
     * this value with the source stream resolution themselves.
     */
    @JvmStatic
    fun getMaxHardwareDecodeResolution(codec: VideoCodec): VideoSize? {
        val mime = when (codec) {
            VideoCodec.H264 -> MediaFormat.MIMETYPE_VIDEO_AVC
            VideoCodec.H265 -> MediaFormat.MIMETYPE_VIDEO_HEVC
        }
        // Kotlin's getOrPut treats a stored null as absent, so a codec with no usable decoder is
        // queried again on every call, while non-null results are reused until clearCache.
        return cache.getOrPut(mime) { queryMaxHardwareResolution(mime) }
    }

    /**
     * Compute the safe resolution to push to Surface for the given source resolution.
     *
     * Returns the target size if the source exceeds the device's max HW decode
     * resolution, or null if the source is safe to push at its original size.
     */
    @JvmStatic
    fun getPushResolutionCap(
        codec: VideoCodec,
        sourceWidth: Int,
        sourceHeight: Int
    ): VideoSize? {
        val maxRes = getMaxHardwareDecodeResolution(codec) ?: return null
        // The source fits if it fits the maximum in either orientation, so a 1080x1920 source
        // against a 1920x1080 maximum needs no cap.
        if ((sourceWidth <= maxRes.width && sourceHeight <= maxRes.height) ||
            (sourceWidth <= maxRes.height && sourceHeight <= maxRes.width)
        ) {
            return null
        }
        // The device maximum is returned unchanged, not scaled to keep the source aspect ratio.
        return maxRes
    }

    /**
     * Clears the internal capability cache.
     */
    @JvmStatic
    fun clearCache() {
        cache.clear()
    }

    // ------------------------------------------------------------------
    // Internal
    // ------------------------------------------------------------------

    private fun queryMaxHardwareResolution(mime: String): VideoSize? {
        val mediaCodecList = try {
            MediaCodecList(MediaCodecList.REGULAR_CODECS)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to create MediaCodecList", e)
            return null
        }

        // Despite the name, this holds every decoder for the MIME type, software included, sorted
        // hardware first.
        val hwDecoders = mediaCodecList.codecInfos
            .filter { !it.isEncoder }
            .filter { codecInfo ->
                codecInfo.supportedTypes.any { it.equals(mime, ignoreCase = true) }
            }
            .mapNotNull { codecInfo ->
                val caps = try {
                    codecInfo.getCapabilitiesForType(mime)
                } catch (e: Exception) {
                    Log.w(TAG, "Cannot get capabilities for ${codecInfo.name}", e)
                    return@mapNotNull null
                }
                val vc = caps.videoCapabilities ?: return@mapNotNull null
                val isHw = isHardwareAccelerated(codecInfo)

                val maxWidth = vc.supportedWidths?.upper ?: return@mapNotNull null
                val maxHeight = vc.supportedHeights?.upper ?: return@mapNotNull null

                CodecCandidate(
                    info = codecInfo,
                    isHardware = isHw,
                    maxWidth = maxWidth.coerceAtMost(8192),
                    maxHeight = maxHeight.coerceAtMost(8192)
                )
            }
            .sortedByDescending { it.isHardware }

        if (hwDecoders.isEmpty()) {
            return null
        }

        val hwOnly = hwDecoders.filter { it.isHardware }
        // Software decoders are consulted only when no hardware decoder for this MIME type exists.
        val candidateDecoders = hwOnly.ifEmpty { hwDecoders }

        // Try each candidate resolution from highest to lowest.
        // Return the first one that the device actually supports.
        for ((w, h) in RESOLUTION_CANDIDATES) {
            if (isSizeSupportedByAny(candidateDecoders, w, h, mime)) {
                Log.i(TAG, "Max HW decode resolution for $mime: ${w}x${h} (landscape)")
                return VideoSize(w, h)
            }
            // Try portrait orientation (swap dimensions)
            if (w != h && isSizeSupportedByAny(candidateDecoders, h, w, mime)) {
                Log.i(TAG, "Max HW decode resolution for $mime: ${h}x${w} (portrait)")
                return VideoSize(h, w)
            }
        }

        // Fallback: use the smallest candidate
        Log.w(TAG, "No supported resolution found for $mime, returning minimum")
        // Reached only when decoders exist but none accepted any listed size; a missing decoder
        // returns null instead.
        return VideoSize(480, 270)
    }

    /**
     * Try [MediaCodecInfo.VideoCapabilities.areSizeAndRateSupported] at [PROBE_FRAME_RATE]
     * in both orientations, then fall back to the plain size check.
     * Any success = the size is supported.
     */
    private fun isSizeSupportedByAny(
        decoders: List<CodecCandidate>,
        width: Int,
        height: Int,
        mime: String
    ): Boolean {
        for (candidate in decoders) {
            // Bounds are checked in the given orientation only, yet the probes below also accept
            // the swapped size.
            if (width > candidate.maxWidth || height > candidate.maxHeight) {
                continue
            }
            try {
                val caps = candidate.info.getCapabilitiesForType(mime)
                // Nothing to probe; the size bounds above already passed.
                val vc = caps.videoCapabilities ?: return true
                // The rate probes are wrapped because they can throw; the plain size checks ignore
                // frame rate, so any one passing counts.
                if (runCatching { vc.areSizeAndRateSupported(width, height, PROBE_FRAME_RATE) }.getOrDefault(false) ||
                    runCatching { vc.areSizeAndRateSupported(height, width, PROBE_FRAME_RATE) }.getOrDefault(false) ||
                    vc.isSizeSupported(width, height) ||
                    vc.isSizeSupported(height, width)
                ) {
                    return true
                }
            } catch (e: Exception) {
                // A failing decoder is logged and skipped so the remaining decoders still get
                // probed.
                Log.w(TAG, "capability probe failed for ${candidate.info.name}: ${e.message}")
            }
        }
        return false
    }

    private fun isHardwareAccelerated(info: MediaCodecInfo): Boolean {
        return CodecSelectionPolicy.isHardwareCodec(info)
    }

    internal data class CodecCandidate(
        val info: MediaCodecInfo,
        val isHardware: Boolean,
        val maxWidth: Int,
        val maxHeight: Int
    )
}
