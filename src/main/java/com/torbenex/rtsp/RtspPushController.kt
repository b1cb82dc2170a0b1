/*
 * Runs the native RTSP server and connects each ready channel to its own watermarking pusher on
 * the path live/<channelId>_wm. start clears any previous session. It sizes each pusher's bitrate,
 * frame rate and resolution cap from the channel's stream metadata, the push config, FFmpeg
 * decoding and a Rockchip frame-rate limit. It then registers the controller as the channel's
 * frame listener. Frames and interruption notices arrive through the listener callbacks and are
 * routed by channel id to the matching pusher. Every access to the entries map goes through
 * entriesLock, because the callbacks share it with start and stop.
 */
package com.torbenex.rtsp

import android.content.Context
import android.os.Build
import android.util.Log
import java.util.Locale
import kotlin.math.roundToInt

class RtspPushController(
    context: Context,
    private val port: Int = 8554,
    initialPushConfig: PushStreamConfig = PushStreamConfig()
) : RawStreamListener, SourceInterruptionListener {
    data class StartedStream(
        val channelId: String,
        val path: String,
        val urlSuffix: String
    )

    private data class Entry(
        val channel: RtspChannel,
        val pusher: WatermarkRtspPusher,
        val path: String
    )

    private val appContext = context.applicationContext
    /**
     * Keyed by channel id, so a second channel with the same id replaces the earlier entry.
     */
    private val entries = linkedMapOf<String, Entry>()
    private val entriesLock = Any()
    @Volatile private var running = false
    /**
     * Read without the lock, so a config swap made on another thread is seen by the next start.
     */
    @Volatile private var pushConfig: PushStreamConfig = initialPushConfig

    /**
     * 启动 RTSP server 并为每路 stream 信息就绪的 channel 配置 push。
     * 每路形成独立 live path：live/<channelId>_wm。
     */
    fun start(
        channels: Collection<RtspChannel>,
        watermarkSpec: WatermarkSpec = WatermarkSpec.NONE
    ): List<StartedStream> {
        // Stops old pushers, listeners and the server first, so calling start again does not stack
        // listeners or start the server twice.
        stop()
        // On failure check throws IllegalStateException and running stays false.
        check(RtspNativeBridge.startServer(port)) { "RTSP server start failed on port $port" }
        running = true

        val started = mutableListOf<StartedStream>()
        channels.forEach { channel ->
            if (!channel.streamInfoReady || channel.streamWidth <= 0 || channel.streamHeight <= 0) {
                Log.w("RtspPushController", "[${channel.channelId}] push skipped: stream info is not ready")
                return@forEach
            }

            val path = "live/${channel.channelId}_wm"
            // This is set only after pusher.start succeeds, so the failure handler undoes
            // registration only for a pusher that actually started.
            var startedPusher: WatermarkRtspPusher? = null
            runCatching {
                val estimatedBitRate = estimateBitRate(channel)
                val estimatedFrameRate = estimateFrameRate(channel)
                val resolutionCap = computeResolutionCap(channel)
                val pusher = WatermarkRtspPusher(
                    context = appContext,
                    width = channel.streamWidth,
                    height = channel.streamHeight,
                    inputCodec = channel.streamCodec,
                    watermarkSpec = watermarkSpec,
                    bitRate = estimatedBitRate,
                    frameRate = estimatedFrameRate,
                    maxResolution = resolutionCap,
                    queueFrames = pushConfig.queueFrames,
                    queueLatencyMs = pushConfig.queueLatencyMs
                )
                Log.i(
                    DIAG_TAG,
                    "[${channel.channelId}] " +
                        "rtsp.push.config " +
                        "source=${channel.streamWidth}x${channel.streamHeight}@${"%.1f".format(channel.streamFps)}fps " +
                        "targetFps=$estimatedFrameRate bitrate=$estimatedBitRate " +
                        "queueFrames=${pushConfig.queueFrames} " +
                        "queueLatencyMs=${pushConfig.queueLatencyMs}"
                )
                pusher.start(path)
                startedPusher = pusher
                // The entry is stored before the listener is added, so the first onRawFrame for
                // this channel already finds its pusher.
                channel.seedWatermarkPusher(pusher, label = "RTSP watermark")
                synchronized(entriesLock) {
                    entries[channel.channelId] = Entry(
                        channel = channel,
                        pusher = pusher,
                        path = path
                    )
                }
                channel.addEncodedFrameListener(this)
                // The host part is a literal placeholder; only the port and path are real values.
                started.add(StartedStream(channel.channelId, path, "rtsp://<device-ip>:$port/$path"))
            }.onFailure { error ->
                Log.e("RtspPushController", "Failed to start hardware-encoded RTSP pusher for ${channel.channelId}: ${error.message}", error)
                startedPusher?.let { failed ->
                    synchronized(entriesLock) {
                        // The identity check removes the entry only if it still holds this failed
                        // pusher, not one stored under the same id by another channel.
                        if (entries[channel.channelId]?.pusher === failed) entries.remove(channel.channelId)
                    }
                    channel.removeEncodedFrameListener(this)
                    failed.stop()
                }
            }
        }

        // If no channel started, the server is shut down again, so running is never left true with
        // zero streams.
        if (entriesSnapshot().isEmpty()) {
            stop()
        }
        return started
    }

    /** 更新所有活跃 push 的 watermark 配置。 */
    fun updateWatermarkSpec(spec: WatermarkSpec) {
        // Works on a snapshot, so pusher calls run outside the lock.
        entriesSnapshot().forEach { it.pusher.updateWatermarkSpec(spec) }
    }

    /**
     * 设置推流分辨率策略。需要在下次 [start] 调用之前设置。
     */
    fun setResolutionStrategy(strategy: PushResolutionStrategy) {
        // The new strategy is read on the next start; running pushers keep the cap they were built
        // with.
        if (pushConfig.resolutionStrategy != strategy) {
            Log.i("RtspPushController", "Push resolution strategy: ${pushConfig.resolutionStrategy} -> $strategy")
            pushConfig = pushConfig.copy(resolutionStrategy = strategy)
        }
    }

    fun getResolutionStrategy(): PushResolutionStrategy = pushConfig.resolutionStrategy

    fun stop() {
        // The entries are copied and cleared under the lock, then stopped outside it. A frame
        // callback that races with stop finds no entry and is dropped.
        val stopped = synchronized(entriesLock) {
            entries.values.toList().also { entries.clear() }
        }
        stopped.forEach { entry ->
            entry.channel.removeEncodedFrameListener(this)
            entry.pusher.stop()
        }
        // stopServer is called only if a start call had succeeded.
        if (running) {
            RtspNativeBridge.stopServer()
        }
        running = false
    }

    fun isRunning(): Boolean = running

    override fun onRawFrame(channelId: String, frame: EncodedVideoFrame) {
        // Frames for channel ids with no entry are dropped silently.
        getEntry(channelId)?.pusher?.pushFrame(frame)
    }

    override fun onSourceInterrupted(channelId: String, reason: String) {
        getEntry(channelId)?.pusher?.markSourceInterrupted(reason)
    }

    private fun getEntry(channelId: String): Entry? =
        synchronized(entriesLock) { entries[channelId] }

    private fun entriesSnapshot(): List<Entry> = synchronized(entriesLock) {
        entries.values.toList()
    }

    private fun estimateBitRate(channel: RtspChannel): Int {
        // Converts kbps to bps, for example 3000 kbps becomes 3,000,000.
        val sourceBpsFromMeta = channel.streamBitrateKbps * 1_000
        val baseEstimate = if (sourceBpsFromMeta > 0) {
            sourceBpsFromMeta.coerceIn(MIN_PUSH_BITRATE, MAX_PUSH_BITRATE)
        } else {
            val pixels = channel.streamWidth.toLong() * channel.streamHeight.toLong()
            when {
                // Without a bitrate in the metadata, size decides: 1920x1080 (2,073,600 pixels)
                // gets 4 Mbps, 1280x720 gets 2.5 Mbps, anything smaller gets 1.5 Mbps.
                pixels >= 1920L * 1080L -> 4_000_000
                pixels >= 1280L * 720L -> 2_500_000
                else -> 1_500_000
            }
        }
        // Under FFmpeg decoding, 4,000,000 × 0.40 becomes 1,600,000. The result is then bounded by
        // maxBitRate, which is itself clamped to 500k–8M, so a maxBitRate of 0 yields 500,000.
        return if (channel.isFfmpegDecodeActive()) {
            (baseEstimate * FFMPEG_DECODE_BITRATE_RATIO).toInt()
                .coerceIn(MIN_PUSH_BITRATE, pushConfig.maxBitRate.coerceIn(MIN_PUSH_BITRATE, MAX_PUSH_BITRATE))
        } else {
            baseEstimate.coerceIn(MIN_PUSH_BITRATE, pushConfig.maxBitRate.coerceIn(MIN_PUSH_BITRATE, MAX_PUSH_BITRATE))
        }
    }

    private fun estimateFrameRate(channel: RtspChannel): Int {
        val sourceFps = channel.streamFps
        val baseFps = if (sourceFps > 0f) {
            // For example 29.97 fps rounds to 30; a non-positive fps falls back to 25. The
            // smallest of this, the config cap and the platform cap wins. On Rockchip, 30 becomes
            // 15.
            sourceFps.roundToInt().coerceIn(1, 60)
        } else {
            25
        }
        val capped = minOf(baseFps, pushConfig.maxFrameRate.coerceIn(1, 60), platformPushFrameRateCap())
        return if (channel.isFfmpegDecodeActive()) {
            minOf(capped, FFMPEG_DECODE_MAX_FPS)
        } else {
            capped
        }
    }

    private fun RtspChannel.isFfmpegDecodeActive(): Boolean =
        decoderStatus?.activeEngine == DecoderEngine.FFMPEG || decoderMode == DecoderMode.FFMPEG

    private fun platformPushFrameRateCap(): Int =
        if (isRockchipDevice()) {
            ROCKCHIP_PUSH_MAX_FPS
        } else {
            60
        }

    private fun isRockchipDevice(): Boolean {
        // Several build fields are joined and lowercased with Locale.US, so the substring checks
        // ignore case and the device locale.
        val fingerprint = listOf(
            Build.MANUFACTURER,
            Build.BRAND,
            Build.HARDWARE,
            Build.BOARD,
            Build.DEVICE,
            Build.MODEL,
            Build.FINGERPRINT
        ).joinToString(" ").lowercase(Locale.US)
        return fingerprint.contains("rockchip") ||
            fingerprint.contains("rk3588") ||
            fingerprint.contains("rk356") ||
            fingerprint.contains("rk33")
    }

    /**
     * 根据能力矩阵返回推流目标分辨率上限；返回 null 表示无需封顶。
     */
    private fun computeResolutionCap(channel: RtspChannel): DeviceCodecCapability.VideoSize? {
        val cap = DeviceCodecCapability.getPushResolutionCap(
            codec = channel.streamCodec,
            sourceWidth = channel.streamWidth,
            sourceHeight = channel.streamHeight
        )
        // A null cap means the pusher keeps the source resolution.
        if (cap == null) return null
        // The strategy changes only the reason text in the log; the cap itself comes from
        // DeviceCodecCapability.
        val capReason = if (pushConfig.resolutionStrategy == PushResolutionStrategy.AUTO_LIMIT_TO_HARDWARE) {
            "strategy=AUTO_LIMIT_TO_HARDWARE"
        } else {
            "source-exceeds-hardware-cap"
        }
        Log.i(
            "RtspPushController",
            "[${channel.channelId}] Push resolution capped to ${cap.width}x${cap.height} " +
                "(source=${channel.streamWidth}x${channel.streamHeight}, $capReason)"
        )
        return cap
    }

    companion object {
        private const val TAG = "RtspPushController"
        private const val DIAG_TAG = "GarnelioCodecDiag"
        /**
         * Bitrate bounds are in bits per second.
         */
        private const val MIN_PUSH_BITRATE = 500_000
        private const val MAX_PUSH_BITRATE = 8_000_000
        private const val FFMPEG_DECODE_BITRATE_RATIO = 0.40f
        private const val FFMPEG_DECODE_MAX_FPS = 15
        private const val ROCKCHIP_PUSH_MAX_FPS = 15
    }
}
