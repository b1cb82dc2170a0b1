/*
 * Decides which media decoders automatic selection should skip, by keeping a time-limited
 * quarantine of decoders that failed. Each entry is keyed by device build, decoder name, MIME
 * type, and size and frame-rate buckets. Failures go into an in-memory concurrent map and are also
 * written to SharedPreferences, so a restart within the same boot and app version keeps them. A
 * hardware-session marker is written while a hardware decoder runs and cleared when it ends
 * cleanly. If initialize later finds that marker, it quarantines that decoder. initialize must run
 * first; until then nothing is persisted and only the in-memory quarantine works.
 */
package com.torbenex.rtsp

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaCodecInfo
import android.os.Build
import android.os.SystemClock
import android.util.Log
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

object CodecSelectionPolicy {
    private const val TAG = "CodecSelectionPolicy"
    private const val PREFS_NAME = "torbenex_codec_policy"
    private const val KEY_APP_VERSION = "app_version"
    private const val KEY_BOOT_MARKER_MS = "boot_marker_ms"
    private const val KEY_QUARANTINE_ENTRIES = "decoder_quarantine_entries"
    private const val KEY_ACTIVE_HARDWARE_MARKER = "active_hardware_decoder_marker"
    private const val STORAGE_FIELD_SEPARATOR = '\u001F'
    /**
     * A quarantine lasts 5 × 60 × 1000 = 300,000 ms, measured on the elapsedRealtime clock.
     */
    private const val DECODER_QUARANTINE_TTL_MS = 5L * 60L * 1000L
    /**
     * Boot markers within 600,000 ms of each other count as the same boot, which absorbs
     * wall-clock adjustments.
     */
    private const val BOOT_MARKER_TOLERANCE_MS = 10L * 60L * 1000L
    /**
     * A leftover hardware marker only counts as a crash if it is 0 to 300,000 ms old.
     */
    private const val HARDWARE_CRASH_MARKER_MAX_AGE_MS = 5L * 60L * 1000L

    private data class DecoderQuarantineKey(
        val deviceKey: String,
        val decoderName: String,
        val mime: String,
        val sizeBucket: String,
        val fpsBucket: String
    ) {
        /**
         * Each field has any STORAGE_FIELD_SEPARATOR character replaced by an underscore before
         * joining, so field text cannot introduce extra separators into the key.
         */
        fun toStorageKey(): String =
            listOf(
                deviceKey,
                decoderName,
                mime,
                sizeBucket,
                fpsBucket
            ).joinToString("") { value ->
                value.replace(STORAGE_FIELD_SEPARATOR, '_')
            }

        /**
         * Rebuilds an approximate profile from stored buckets. The MIME placeholder "unknown"
         * becomes null. An unmatched size bucket gives 0×0, and a non-numeric fps bucket such as
         * "unknown" or "high" gives 0f. Because of this, quarantineKey(toProfile()) may not land
         * in the same buckets as the original key.
         */
        fun toProfile(): DecoderSelectionProfile {
            val (width, height) = when (sizeBucket) {
                "" -> 3840 to 2160
                "" -> 1280 to 720
                "" -> 1920 to 1080
                "" -> 2560 to 1440
                else -> 0 to 0
            }
            return DecoderSelectionProfile(
                decoderName = decoderName,
                mime = mime.takeUnless { it == "unknown" },
                width = width,
                height = height,
                fps = fpsBucket.toFloatOrNull() ?: 0f
            )
        }

        companion object {
            /**
             * Returns null unless the split yields exactly five fields, so malformed keys are
             * ignored rather than half-parsed.
             */
            fun fromStorageKey(value: String): DecoderQuarantineKey? {
                val parts = value.split(*charArrayOf())
                if (parts.size != 5) return null
                return DecoderQuarantineKey(
                    deviceKey = parts[0],
                    decoderName = parts[1],
                    mime = parts[2],
                    sizeBucket = parts[3],
                    fpsBucket = parts[4]
                )
            }
        }
    }

    /**
     * blockedUntilMs is on the elapsedRealtime timebase, so it is only meaningful within the boot
     * that wrote it.
     */
    private data class DecoderQuarantineEntry(
        val blockedUntilMs: Long,
        val failureType: DecoderFailureType,
        val failureCount: Int,
        val detail: String?
    ) {
        /**
         * Writes tab-separated fields in the order key, expiry, type name, count, detail, which is
         * the order parsePersistedEntry reads back. The detail is sanitized so it cannot add
         * fields or lines.
         */
        fun toStorageLine(storageKey: String): String =
            listOf(
                storageKey,
                blockedUntilMs.toString(),
                failureType.name,
                failureCount.toString(),
                sanitizeStorageField(detail)
            ).joinToString("\t")
    }

    private data class PersistedDecoderEntry(
        val key: DecoderQuarantineKey,
        val entry: DecoderQuarantineEntry
    )

    /**
     * Read without a lock by the skip checks. Writes use atomic map operations, while the
     * persisted copy is changed under persistenceLock.
     */
    private val decoderQuarantine = ConcurrentHashMap<DecoderQuarantineKey, DecoderQuarantineEntry>()
    @Volatile
    private var initialized = false
    /**
     * Stays null until initialize, so every persistence path quietly does nothing before then.
     */
    private var prefs: SharedPreferences? = null
    private var appVersionKey: String = "unknown"
    private val persistenceLock = Any()

    /**
     * SharedPreferences, app version and boot marker are resolved outside the lock; only the
     * shared state is swapped inside it.
     */
    fun initialize(context: Context) {
        val appContext = context.applicationContext
        val localPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val currentAppVersion = resolveAppVersion(appContext)
        val currentBootMarker = currentBootMarkerMs()
        synchronized(persistenceLock) {
            prefs = localPrefs
            appVersionKey = currentAppVersion

            val persistedAppVersion = localPrefs.getString(KEY_APP_VERSION, null)
            val persistedBootMarker = localPrefs.getLong(KEY_BOOT_MARKER_MS, Long.MIN_VALUE)
            // After a reboot, elapsedRealtime restarts, so stored expiries would be wrong. For
            // example, a persisted marker of 1,000,000 and a current one of 1,300,000 differ by
            // 300,000 ≤ 600,000, so the entries are restored.
            val sameBootWindow = persistedBootMarker != Long.MIN_VALUE &&
                abs(persistedBootMarker - currentBootMarker) <= BOOT_MARKER_TOLERANCE_MS
            val shouldRestoreQuarantine = persistedAppVersion == currentAppVersion && sameBootWindow
            if (shouldRestoreQuarantine) {
                loadPersistedQuarantineLocked(localPrefs)
            } else {
                // On a version change or a new boot, both memory and every stored key are wiped,
                // including any hardware marker. The next step therefore only acts on markers from
                // the same version and boot window.
                decoderQuarantine.clear()
                localPrefs.edit()
                    .clear()
                    .putString(KEY_APP_VERSION, currentAppVersion)
                    .putLong(KEY_BOOT_MARKER_MS, currentBootMarker)
                    .apply()
            }

            // Runs after the restore, so a crash quarantine adds to any restored failure count
            // instead of being overwritten.
            consumeUncleanHardwareMarkerLocked(localPrefs)
            initialized = true
        }
    }

    fun shouldSkipDecoderInAuto(decoderName: String): Boolean {
        return shouldSkipDecoderInAuto(DecoderSelectionProfile(decoderName = decoderName))
    }

    /**
     * When an entry has expired, it is pruned lazily. The two-argument remove deletes it only if
     * it is still that same entry, so a newer failure recorded concurrently stays in memory.
     */
    fun shouldSkipDecoderInAuto(profile: DecoderSelectionProfile): Boolean {
        val key = quarantineKey(profile)
        val entry = decoderQuarantine[key] ?: return false
        val now = SystemClock.elapsedRealtime()
        if (entry.blockedUntilMs <= now) {
            decoderQuarantine.remove(key, entry)
            removePersistedEntry(key)
            return false
        }
        return true
    }

    fun looksV4l2(info: MediaCodecInfo): Boolean = info.name.lowercase(java.util.Locale.US).contains("v4l2")

    /**
     * From Android Q on, this trusts the codec's own hardware and software-only flags. Older
     * releases fall back to name classification, so any name that is not a system software codec
     * counts as hardware.
     */
    fun isHardwareCodec(info: MediaCodecInfo): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            info.isHardwareAccelerated && !info.isSoftwareOnly
        } else {
            classifyDecoderName(info.name) == DecoderEngine.HARDWARE
        }
    }

    /**
     * The in-memory entry is updated first. Persisting may then do nothing if initialize has not
     * run.
     */
    fun recordDecoderFailure(
        profile: DecoderSelectionProfile,
        failureType: DecoderFailureType,
        detail: String? = null
    ) {
        val newEntry = recordDecoderFailureInternal(
            profile = profile,
            failureType = failureType,
            detail = detail
        )
        persistEntry(
            key = quarantineKey(profile),
            entry = newEntry
        )
    }

    /**
     * Stores key, phase and the current elapsedRealtime, separated by tabs. It is meant to be
     * cleared by clearHardwareCodecActive when the session ends; a marker still present at the
     * next initialize is treated as a crash.
     */
    fun markHardwareCodecActive(profile: DecoderSelectionProfile, phase: String) {
        val value = buildString {
            append(quarantineKey(profile).toStorageKey())
            append('\t')
            append(sanitizeStorageField(phase))
            append('\t')
            append(SystemClock.elapsedRealtime())
        }
        synchronized(persistenceLock) {
            prefs?.edit()?.putString(KEY_ACTIVE_HARDWARE_MARKER, value)?.apply()
        }
    }

    /**
     * With a profile, only that profile's marker is removed, so an older session cannot clear a
     * newer session's marker. Passing null removes whatever marker exists.
     */
    fun clearHardwareCodecActive(profile: DecoderSelectionProfile? = null) {
        synchronized(persistenceLock) {
            val localPrefs = prefs ?: return
            val currentValue = localPrefs.getString(KEY_ACTIVE_HARDWARE_MARKER, null) ?: return
            if (profile != null) {
                val expectedKey = quarantineKey(profile).toStorageKey()
                val markerKey = currentValue.split(*charArrayOf(), limit = 2).firstOrNull() ?: return
                if (markerKey != expectedKey) return
            }
            localPrefs.edit()?.remove(KEY_ACTIVE_HARDWARE_MARKER)?.apply()
        }
    }

    private fun recordDecoderFailureInternal(
        profile: DecoderSelectionProfile,
        failureType: DecoderFailureType,
        detail: String?
    ): DecoderQuarantineEntry {
        val key = quarantineKey(profile)
        val now = SystemClock.elapsedRealtime()
        // Each new failure adds one to the previous count and restarts the full 300,000 ms window
        // from now. For example, a third failure at 50,000 ms yields count 3, blocked until
        // 350,000.
        return decoderQuarantine.compute(key) { _, previous ->
            val nextCount = (previous?.failureCount ?: 0) + 1
            DecoderQuarantineEntry(
                blockedUntilMs = now + DECODER_QUARANTINE_TTL_MS,
                failureType = failureType,
                failureCount = nextCount,
                detail = detail
            )
        } ?: DecoderQuarantineEntry(
            blockedUntilMs = now + DECODER_QUARANTINE_TTL_MS,
            failureType = failureType,
            failureCount = 1,
            detail = detail
        )
    }

    /**
     * Removes the in-memory and the persisted entry unconditionally, lifting the quarantine at
     * once.
     */
    fun clearDecoderFailure(profile: DecoderSelectionProfile) {
        val key = quarantineKey(profile)
        decoderQuarantine.remove(key)
        removePersistedEntry(key)
    }

    /**
     * True only for names with the legacy OMX software prefix, and only on the builds matched by
     * isKnownBadRockchipMediaBuild.
     */
    fun shouldSkipSoftwareAlias(decoderName: String): Boolean =
        decoderName.lowercase(Locale.US).startsWith("omx.google.") && isKnownBadRockchipMediaBuild()

    /**
     * System software codec names always get 100. Other names get 1 or 2 from the prefix checks,
     * and 0 otherwise.
     */
    fun decoderPreferenceRank(decoderName: String): Int {
        val normalized = decoderName.lowercase(Locale.US)
        return when {
            isSystemSoftwareCodecName(normalized) -> 100
            normalized.startsWith("") -> 1
            normalized.startsWith("") -> 2
            else -> 0
        }
    }

    /**
     * Binary split: anything isSystemSoftwareCodecName accepts is FFMPEG, and everything else is
     * HARDWARE.
     */
    fun classifyDecoderName(decoderName: String): DecoderEngine {
        val normalized = decoderName.lowercase(Locale.US)
        return if (isSystemSoftwareCodecName(normalized)) {
            DecoderEngine.FFMPEG
        } else {
            DecoderEngine.HARDWARE
        }
    }

    /**
     * Lowercases again itself, so callers may pass raw names.
     */
    fun isSystemSoftwareCodecName(decoderName: String): Boolean {
        val normalized = decoderName.lowercase(Locale.US)
        return normalized.startsWith("omx.google.") ||
            normalized.startsWith("c2.android.") ||
            normalized.startsWith("c2.google.") ||
            normalized.contains("") ||
            normalized.contains("software")
    }

    /**
     * Diagnostic string for logs. It is not used in quarantine keys.
     */
    fun deviceSummary(): String =
        "${Build.MANUFACTURER}/${Build.BRAND}/${Build.MODEL}" + "" + "${Build.HARDWARE} board=${Build.BOARD} " +
            "device=${Build.DEVICE} sdk=${Build.VERSION.SDK_INT} display=${Build.DISPLAY}"

    /**
     * remainingMs can be negative, because this does not prune expired entries the way
     * shouldSkipDecoderInAuto does.
     */
    fun quarantineSummary(profile: DecoderSelectionProfile): String {
        val entry = decoderQuarantine[quarantineKey(profile)] ?: return "none"
        val remainingMs = entry.blockedUntilMs - SystemClock.elapsedRealtime()
        return "type=${entry.failureType} count=${entry.failureCount} remainingMs=$remainingMs detail=${entry.detail}"
    }

    /**
     * Decoder name and MIME are lowercased so lookups ignore case. A missing MIME is stored as
     * "unknown".
     */
    private fun quarantineKey(profile: DecoderSelectionProfile): DecoderQuarantineKey =
        DecoderQuarantineKey(
            deviceKey = deviceQuarantineKey(),
            decoderName = profile.decoderName.lowercase(Locale.US),
            mime = profile.mime?.lowercase(Locale.US) ?: "unknown",
            sizeBucket = sizeBucket(profile.width, profile.height),
            fpsBucket = fpsBucket(profile.fps)
        )

    /**
     * Includes SDK level and display build, so an OS update produces new keys and old quarantines
     * no longer match.
     */
    private fun deviceQuarantineKey(): String =
        listOf(
            Build.MANUFACTURER,
            Build.BRAND,
            Build.MODEL,
            Build.BOARD,
            Build.HARDWARE,
            Build.VERSION.SDK_INT.toString(),
            Build.DISPLAY
        ).joinToString("|") { it.lowercase(Locale.US) }

    /**
     * Produces package:versionName:versionCode, using longVersionCode from P on. If the lookup
     * throws, it falls back to package:unknown.
     */
    private fun resolveAppVersion(context: Context): String =
        runCatching {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
            "${context.packageName}:${packageInfo.versionName ?: "unknown"}:$versionCode"
        }.getOrDefault("${context.packageName}:unknown")

    /**
     * Loads only entries that parse and have not expired. The stored set is rewritten only when
     * something was dropped, which avoids a needless write.
     */
    private fun loadPersistedQuarantineLocked(localPrefs: SharedPreferences) {
        val now = SystemClock.elapsedRealtime()
        val rawEntries = localPrefs.getStringSet(KEY_QUARANTINE_ENTRIES, emptySet()).orEmpty()
        val validEntries = LinkedHashSet<String>()
        rawEntries.forEach { line ->
            val parsed = parsePersistedEntry(line) ?: return@forEach
            if (parsed.entry.blockedUntilMs > now) {
                decoderQuarantine[parsed.key] = parsed.entry
                validEntries.add(line)
            }
        }
        if (validEntries.size != rawEntries.size) {
            localPrefs.edit().putStringSet(KEY_QUARANTINE_ENTRIES, validEntries).apply()
        }
    }

    // A marker left over from a previous run means that hardware decoder session never ended cleanly.
    private fun consumeUncleanHardwareMarkerLocked(localPrefs: SharedPreferences) {
        // The marker is removed before parsing, so a malformed marker is consumed once and does
        // not linger.
        val raw = localPrefs.getString(KEY_ACTIVE_HARDWARE_MARKER, null) ?: return
        localPrefs.edit().remove(KEY_ACTIVE_HARDWARE_MARKER).apply()

        val parts = raw.split(*charArrayOf())
        if (parts.size < 3) return
        val key = DecoderQuarantineKey.fromStorageKey(parts[0]) ?: return
        val phase = parts[1]
        val markerElapsedMs = parts[2].toLongOrNull() ?: return
        val ageMs = SystemClock.elapsedRealtime() - markerElapsedMs
        // A negative age means the timestamp came from a different elapsedRealtime epoch. For
        // example, a marker at 1,000,000 read at 1,120,000 has age 120,000 and is quarantined; an
        // age of 400,000 is ignored.
        if (ageMs !in 0..HARDWARE_CRASH_MARKER_MAX_AGE_MS) return

        val profile = key.toProfile()
        val entry = recordDecoderFailureInternal(
            profile = profile,
            failureType = DecoderFailureType.LIFECYCLE_FAILURE,
            detail = "unclean previous hardware decoder session phase=$phase ageMs=$ageMs"
        )
        // Uses the locked variant because initialize already holds persistenceLock.
        persistEntryLocked(localPrefs, key, entry)
        Log.w(
            TAG,
            "quarantine decoder after unclean hardware session decoder=${profile.decoderName} phase=$phase ageMs=$ageMs"
        )
    }

    private fun persistEntry(key: DecoderQuarantineKey, entry: DecoderQuarantineEntry) {
        synchronized(persistenceLock) {
            val localPrefs = prefs ?: return
            persistEntryLocked(localPrefs, key, entry)
        }
    }

    /**
     * Builds a new set instead of editing the one getStringSet returned, replacing any line with
     * the same key prefix. It also refreshes the version and boot marker, so the next initialize
     * accepts these entries.
     */
    private fun persistEntryLocked(
        localPrefs: SharedPreferences,
        key: DecoderQuarantineKey,
        entry: DecoderQuarantineEntry
    ) {
        val keyPrefix = key.toStorageKey()
        val currentEntries = localPrefs.getStringSet(KEY_QUARANTINE_ENTRIES, emptySet()).orEmpty()
        val updatedEntries = currentEntries
            .filterNot { it.startsWith("$keyPrefix\t") }
            .toMutableSet()
        updatedEntries.add(entry.toStorageLine(keyPrefix))

        localPrefs.edit()
            .putString(KEY_APP_VERSION, appVersionKey)
            .putLong(KEY_BOOT_MARKER_MS, currentBootMarkerMs())
            .putStringSet(KEY_QUARANTINE_ENTRIES, updatedEntries)
            .apply()
    }

    /**
     * Matches on the key followed by a tab, so a key that is only a prefix of another key is not
     * removed.
     */
    private fun removePersistedEntry(key: DecoderQuarantineKey) {
        synchronized(persistenceLock) {
            val localPrefs = prefs ?: return
            val keyPrefix = key.toStorageKey()
            val currentEntries = localPrefs.getStringSet(KEY_QUARANTINE_ENTRIES, emptySet()).orEmpty()
            val updatedEntries = currentEntries
                .filterNot { it.startsWith("$keyPrefix\t") }
                .toSet()
            localPrefs.edit().putStringSet(KEY_QUARANTINE_ENTRIES, updatedEntries).apply()
        }
    }

    /**
     * Needs at least key, expiry and type. An unreadable count defaults to 1, and a blank detail
     * becomes null, which restores a null detail that was sanitized to nothing.
     */
    private fun parsePersistedEntry(line: String): PersistedDecoderEntry? {
        val parts = line.split(*charArrayOf(), limit = 5)
        if (parts.size < 4) return null
        val key = DecoderQuarantineKey.fromStorageKey(parts[0]) ?: return null
        val blockedUntilMs = parts[1].toLongOrNull() ?: return null
        val failureType = runCatching { DecoderFailureType.valueOf(parts[2]) }.getOrNull() ?: return null
        val failureCount = parts[3].toIntOrNull() ?: 1
        val detail = parts.getOrNull(4)?.takeIf { it.isNotBlank() }
        return PersistedDecoderEntry(
            key = key,
            entry = DecoderQuarantineEntry(
                blockedUntilMs = blockedUntilMs,
                failureType = failureType,
                failureCount = failureCount,
                detail = detail
            )
        )
    }

    /**
     * Tabs and line breaks become spaces, so free text cannot break the tab-separated storage
     * line.
     */
    private fun sanitizeStorageField(value: String?): String =
        value.orEmpty().replace('\t', ' ').replace('\n', ' ').replace('\r', ' ')

    /**
     * Approximates the wall-clock time of boot. It stays roughly constant within one boot and
     * changes after a reboot.
     */
    private fun currentBootMarkerMs(): Long =
        System.currentTimeMillis() - SystemClock.elapsedRealtime()

    private fun sizeBucket(width: Int, height: Int): String {
        // Negative dimensions are clamped to zero, and Long math avoids Int overflow. Any zero or
        // negative side yields "unknown".
        val area = width.toLong().coerceAtLeast(0) * height.toLong().coerceAtLeast(0)
        return when {
            area <= 0L -> "unknown"
            area <= 1280L * 720L -> ""
            area <= 1920L * 1088L -> ""
            area <= 2560L * 1440L -> ""
            else -> ""
        }
    }

    private fun fpsBucket(fps: Float): String =
        when {
            // The NaN check is needed because fps <= 0f is false for NaN. Examples: 24 maps to
            // "25", 29.97 to "30", 59.94 to "60", and 120 to "high".
            fps <= 0f || fps.isNaN() || fps.isInfinite() -> "unknown"
            fps <= 26f -> "25"
            fps <= 31f -> "30"
            fps <= 51f -> "50"
            fps <= 61f -> "60"
            else -> "high"
        }

    /**
     * Applies only after the device check passes, then looks at the fingerprint, display and
     * incremental build strings.
     */
    private fun isKnownBadRockchipMediaBuild(): Boolean {
        if (!isRockchipDevice()) return false
        val fingerprint = Build.FINGERPRINT.lowercase(Locale.US)
        val display = Build.DISPLAY.lowercase(Locale.US)
        val incremental = Build.VERSION.INCREMENTAL.lowercase(Locale.US)
        return fingerprint.contains("rockchip") ||
            display.contains("") ||
            incremental.contains("")
    }

    /**
     * Lowercases each Build field and returns true as soon as any field matches one of the
     * substrings.
     */
    private fun isRockchipDevice(): Boolean =
        listOf(
            Build.MANUFACTURER,
            Build.BRAND,
            Build.HARDWARE,
            Build.BOARD,
            Build.DEVICE,
            Build.MODEL,
            Build.FINGERPRINT
        ).any { value ->
            val normalized = value.lowercase(Locale.US)
            normalized.contains("rockchip") || normalized.contains("") || normalized.contains("") || normalized.contains("")
        }
}
