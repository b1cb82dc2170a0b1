/*
 * Decides whether a new MediaCodec decoder may be created now or should wait, so that other
 * decoders hold back while a recording primary preview channel is recovering. Callers report per
 * channel id whether recording is on and when a recovery starts or ends. These are kept as a set
 * and a map of timed windows, both guarded by one lock. A decoder request passes a role string,
 * which parseLifecycleRole reads into channel, renderer and pipeline. deferReasonForDecoderCreate
 * then returns null to go ahead, or a message with a retry delay; channel priority comes only from
 * substring markers in the id.
 */
package com.torbenex.rtsp

import android.os.SystemClock

class MediaCodecPreviewPriorityCoordinator(
    private val clock: Clock = SystemClockClock,
) {
    /**
     * Recovery protection for one channel; untilMs is on the clock's elapsedRealtime timeline, and
     * the window counts as expired once now reaches it.
     */
    private data class RecoveryWindow(
        val channelId: String,
        val reason: String,
        val untilMs: Long,
    )

    /**
     * Returned when a decoder create should wait; retryAfterMs is at least 1.
     */
    data class DeferReason(
        val message: String,
        val retryAfterMs: Long,
    )

    /**
     * Parsed form of a role string; any field missing from the string is null, and priority is
     * BACKGROUND unless pipeline is preview.
     */
    data class LifecycleRole(
        val channelId: String?,
        val renderer: String?,
        val pipeline: String?,
        val priority: ChannelPriority,
    ) {
        val isPrimaryPreview: Boolean
            get() = pipeline == PIPELINE_PREVIEW && priority == ChannelPriority.PRIMARY

        val isSecondaryPreview: Boolean
            get() = pipeline == PIPELINE_PREVIEW && priority == ChannelPriority.SECONDARY
    }

    enum class ChannelPriority {
        PRIMARY,
        SECONDARY,
        BACKGROUND,
    }

    /**
     * Time source for the windows; the default uses SystemClock.elapsedRealtime, which is
     * monotonic and keeps counting through deep sleep.
     */
    fun interface Clock {
        fun elapsedRealtime(): Long
    }

    private object SystemClockClock : Clock {
        override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
    }

    /**
     * Guards both collections below; every read or write of them happens inside
     * synchronized(lock).
     */
    private val lock = Any()
    /**
     * Trimmed ids with recording on; ids are case-sensitive here even though classifyChannel
     * lowercases them.
     */
    private val recordingChannels = HashSet<String>()
    private val recoveryWindows = HashMap<String, RecoveryWindow>()

    /**
     * Turning recording off also drops the channel's recovery window, so it stops deferring other
     * decoders at once; ids that are blank after trimming are ignored.
     */
    fun setRecordingActive(channelId: String, active: Boolean) {
        val normalized = normalizeChannelId(channelId) ?: return
        synchronized(lock) {
            if (active) {
                recordingChannels.add(normalized)
            } else {
                recordingChannels.remove(normalized)
                recoveryWindows.remove(normalized)
            }
        }
    }

    /**
     * Opens or replaces a recovery window lasting protectMs, and only for ids classified PRIMARY.
     * E.g. now 5000 with the default 12000 gives untilMs 17000; a negative protectMs is clamped to
     * 0, so the window expires at the next cleanup.
     */
    fun markPreviewRecovery(
        channelId: String,
        reason: String,
        protectMs: Long = PRIMARY_RECOVERY_PROTECT_MS,
    ) {
        val normalized = normalizeChannelId(channelId) ?: return
        if (classifyChannel(normalized) != ChannelPriority.PRIMARY) return
        synchronized(lock) {
            // Prunes stale windows so the map keeps no expired entries for channels never marked
            // healthy.
            cleanupExpiredLocked()
            recoveryWindows[normalized] =
                RecoveryWindow(
                    channelId = normalized,
                    reason = reason,
                    untilMs = clock.elapsedRealtime() + protectMs.coerceAtLeast(0L),
                )
        }
    }

    /**
     * Ends a channel's window early; the reason is accepted but not recorded.
     */
    fun markPreviewHealthy(
        channelId: String,
        @Suppress("UNUSED_PARAMETER") reason: String,
    ) {
        val normalized = normalizeChannelId(channelId) ?: return
        synchronized(lock) {
            recoveryWindows.remove(normalized)
        }
    }

    /**
     * Forgets the channel entirely, the same as turning recording off.
     */
    fun clearChannel(channelId: String) {
        val normalized = normalizeChannelId(channelId) ?: return
        synchronized(lock) {
            recordingChannels.remove(normalized)
            recoveryWindows.remove(normalized)
        }
    }

    // Non-primary decoders are held back while a recording primary channel is recovering its preview.
    fun deferReasonForDecoderCreate(
        codecName: String,
        lifecycleRole: String,
    ): DeferReason? {
        // A primary preview requester is never deferred; any other role, including background
        // pipelines and role strings with no usable fields, is checked against the open windows.
        val requester = parseLifecycleRole(lifecycleRole)
        if (requester.isPrimaryPreview) return null
        val now = clock.elapsedRealtime()
        synchronized(lock) {
            cleanupExpiredLocked(now)
            // Only windows of channels that are still recording count, and a channel is not
            // deferred by its own window; when several remain, the one ending last sets the wait.
            val primaryWindow =
                recoveryWindows.values
                    .asSequence()
                    .filter { it.channelId in recordingChannels }
                    .filter { it.channelId != requester.channelId }
                    .maxByOrNull { it.untilMs }
                    ?: return null
            // E.g. untilMs 17000 and now 14000 give 3000; the result is at least 1 ms.
            val retryAfterMs = (primaryWindow.untilMs - now).coerceAtLeast(1L)
            return DeferReason(
                message =
                    "secondary MediaCodec create deferred by primary preview recovery " +
                        "primary=${primaryWindow.channelId} " +
                        "requester=${requester.channelId ?: "unknown"} " +
                        "codec=$codecName " +
                        "retryAfterMs=$retryAfterMs " +
                        "reason=${primaryWindow.reason}",
                retryAfterMs = retryAfterMs,
            )
        }
    }

    /**
     * Must be called while holding lock; passing an explicit now keeps the cleanup and the retry
     * delay on the same timestamp.
     */
    private fun cleanupExpiredLocked(now: Long = clock.elapsedRealtime()) {
        recoveryWindows.entries.removeIf { it.value.untilMs <= now }
    }

    /**
     * Trims whitespace and maps null or blank to null, so callers return without touching state.
     */
    private fun normalizeChannelId(channelId: String?): String? {
        return channelId?.trim()?.takeIf { it.isNotEmpty() }
    }

    companion object {
        const val PRIMARY_RECOVERY_PROTECT_MS = 12_000L

        private const val PIPELINE_PREVIEW = "preview"

        /**
         * Process-wide instance for callers that do not build their own.
         */
        val global = MediaCodecPreviewPriorityCoordinator()

        /**
         * Builds the role string that parseLifecycleRole reads back; channelId and renderer must
         * not contain spaces, because the parser splits tokens on single spaces.
         */
        fun previewRole(
            channelId: String,
            renderer: String,
        ): String {
            return "channel=$channelId renderer=$renderer pipeline=$PIPELINE_PREVIEW"
        }

        /**
         * Reads space-separated key=value tokens. Each token is split at its first '=', tokens
         * with no key or no value are dropped, and a repeated key keeps its last value. E.g.
         * "channel=rear renderer=gl pipeline=preview" gives channel rear, pipeline preview,
         * priority SECONDARY.
         */
        fun parseLifecycleRole(role: String): LifecycleRole {
            val fields =
                role
                    .split(' ')
                    .mapNotNull { token ->
                        val index = token.indexOf('=')
                        if (index <= 0 || index >= token.length - 1) return@mapNotNull null
                        token.substring(0, index) to token.substring(index + 1)
                    }.toMap()
            val channelId = fields["channel"]
            val pipeline = fields["pipeline"]
            return LifecycleRole(
                channelId = channelId,
                renderer = fields["renderer"],
                pipeline = pipeline,
                priority =
                    if (pipeline == PIPELINE_PREVIEW) {
                        classifyChannel(channelId)
                    } else {
                        ChannelPriority.BACKGROUND
                    },
            )
        }

        /**
         * Case-insensitive substring test on the trimmed id: "Cam_Rear" is SECONDARY, "front" is
         * PRIMARY, and null or blank is BACKGROUND.
         */
        fun classifyChannel(channelId: String?): ChannelPriority {
            val normalized = channelId?.trim()?.lowercase().orEmpty()
            if (normalized.isEmpty()) return ChannelPriority.BACKGROUND
            return if (SECONDARY_MARKERS.any { normalized.contains(it) }) {
                ChannelPriority.SECONDARY
            } else {
                ChannelPriority.PRIMARY
            }
        }

        private val SECONDARY_MARKERS =
            listOf(
                "only",
                "back",
                "rear",
                "secondary",
                "second",
                "sub",
                "aux",
            )
    }
}
