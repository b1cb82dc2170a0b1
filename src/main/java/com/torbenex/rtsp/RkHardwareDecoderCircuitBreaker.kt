/*
 * Keeps a per-codec expiry time for decoder names matching the RK pattern after a create timeout,
 * stuck create or release timeout; other names are ignored by both block and lookup. A new block
 * replaces an existing one only if it ends later, currentBlock reports remaining time and drops
 * the entry once expired, and clearExpired sweeps all lapsed entries. Every map access holds one
 * lock, while the clock is read before taking it.
 */
package com.torbenex.rtsp

import android.os.SystemClock
import java.util.HashMap
import java.util.Locale

internal class RkHardwareDecoderCircuitBreaker(
    private val clock: Clock = SystemClockClock
) {
    private val lock = Any()
    private val blockedByCodec = HashMap<String, Entry>()

    fun blockAfterCreateTimeout(codecName: String, role: String) {
        block(codecName, role, "MediaCodec create timeout", CREATE_TIMEOUT_BLOCK_MS)
    }

    fun blockAfterStuckCreate(codecName: String, role: String, ageMs: Long) {
        block(codecName, role, "MediaCodec create stuck ${ageMs}ms", STUCK_CREATE_BLOCK_MS)
    }

    fun blockAfterReleaseTimeout(codecName: String, role: String, timeoutMs: Long) {
        block(codecName, role, "MediaCodec release timeout ${timeoutMs}ms", STUCK_RELEASE_BLOCK_MS)
    }

    fun currentBlock(codecName: String): Block? {
        if (!isRkCodec(codecName)) return null
        val now = clock.elapsedRealtime()
        synchronized(lock) {
            val entry = blockedByCodec[codecName] ?: return null
            // Zero or negative remaining time counts as expired and removes the entry here.
            val remainingMs = entry.untilMs - now
            if (remainingMs <= 0L) {
                blockedByCodec.remove(codecName)
                return null
            }
            return Block(
                codecName = entry.codecName,
                role = entry.role,
                reason = entry.reason,
                remainingMs = remainingMs
            )
        }
    }

    fun clearExpired() {
        val now = clock.elapsedRealtime()
        synchronized(lock) {
            blockedByCodec.entries.removeIf { it.value.untilMs <= now }
        }
    }

    private fun block(codecName: String, role: String, reason: String, durationMs: Long) {
        if (!isRkCodec(codecName)) return
        val untilMs = clock.elapsedRealtime() + durationMs
        synchronized(lock) {
            val existing = blockedByCodec[codecName]
            // Keeps the longest block: a 180 s create timeout arriving while a 300 s stuck-create
            // block still has 250 s left ends sooner and is not stored.
            if (existing == null || existing.untilMs < untilMs) {
                blockedByCodec[codecName] = Entry(
                    codecName = codecName,
                    role = role,
                    reason = reason,
                    untilMs = untilMs
                )
            }
        }
    }

    data class Block(
        val codecName: String,
        val role: String,
        val reason: String,
        val remainingMs: Long
    ) {
        fun message(): String =
            "RK hardware decoder blocked for ${remainingMs}ms after $reason: $codecName role=$role"
    }

    private data class Entry(
        val codecName: String,
        val role: String,
        val reason: String,
        val untilMs: Long
    )

    /**
     * Millisecond time source; the default reads SystemClock.elapsedRealtime, which counts since
     * boot.
     */
    fun interface Clock {
        fun elapsedRealtime(): Long
    }

    private object SystemClockClock : Clock {
        override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
    }

    companion object {
        const val CREATE_TIMEOUT_BLOCK_MS = 180_000L
        const val STUCK_CREATE_BLOCK_MS = 300_000L
        const val STUCK_RELEASE_BLOCK_MS = 300_000L

        fun isRkCodec(codecName: String): Boolean {
            val normalized = codecName.lowercase(Locale.ROOT)
            // Matching is case-insensitive: C2.RK.AVC.DECODER matches, as does any name containing
            // .rk, such as x.rkfoo.
            return normalized.startsWith("c2.rk.") || normalized.contains(".rk")
        }
    }
}
