/*
 * Picks a HardwareDecodePolicy for a stream profile from its stream class and from device checks
 * on android.os.Build fields. select works out one operating rate from the profile's frame rate
 * and maps each DecodeStreamClass to a fixed set of options, passing OTHER to fallbackPolicy. In
 * every branch, a Rockchip match turns off operating-rate hints, key-frame start and starvation
 * restart. The Samsung Exynos check only changes the 2MP 25 class. No state is kept, so results
 * depend only on the profile and the device.
 */
package com.torbenex.rtsp.decoder.hardware

import android.os.Build
import com.torbenex.rtsp.decoder.common.DecodeStreamClass
import com.torbenex.rtsp.decoder.common.DecodeStreamProfile
import java.util.Locale
import kotlin.math.roundToInt

internal object HardwareDecodeStrategies {
    /**
     * Surface frame rate for the 2MP 25 policies on non-Rockchip devices; TWO_MP_30 uses a literal
     * 30f instead.
     */
    private const val TWO_MP_25_SURFACE_FPS = 25f
    /**
     * Passed as expectedFrameIntervalMs, and only by the two 2MP 25 policies.
     */
    private const val TWO_MP_25_CADENCE_WARN_MS = 60L
    /**
     * Gate length and post-gate drop count are set only for Rockchip, in the 2MP 25, 30 and 60
     * classes; every other case passes 0.
     */
    private const val RK_STARTUP_OUTPUT_GATE_MS = 350L
    private const val RK_STARTUP_POST_GATE_OUTPUT_DROPS = 20
    /**
     * Lower bound for the Samsung Exynos 2MP 25 operating rate.
     */
    private const val SAMSUNG_TWO_MP_25_OPERATING_RATE = 60
    /**
     * Used only by the 2MP 60 class and the high-frame-rate fallback; other policies pass 0 ms.
     */
    private const val INPUT_STARVATION_RESTART_MS = 250L
    /**
     * This value and the two force-start limits below are passed unchanged to every policy,
     * whether or not force start is enabled.
     */
    private const val SYNC_RECOVERY_RESTART_MS = 2_000L
    private const val FORCE_START_AFTER_SYNC_WAIT_MS = 1_500L
    private const val FORCE_START_AFTER_SYNC_WAIT_FRAMES = 45
    private const val HIGH_FPS_OPERATING_RATE_MULTIPLIER = 2f

    /**
     * Both device checks run on each call, even when the stream class would not use their results.
     */
    fun select(profile: DecodeStreamProfile): HardwareDecodePolicy {
        val isRockchip = isRockchipDevice()
        val isSamsungExynos = isSamsungExynosDevice()
        // The rate is clamped to 1..120. For example, a high-frame-rate profile at 50 fps gives
        // 100, one at 70 fps gives 140 and is clamped to 120, and a normal profile at 0.3 fps
        // rounds to 0 and is raised to 1.
        val operatingRate = if (profile.highFrameRate) {
            (profile.effectiveFps * HIGH_FPS_OPERATING_RATE_MULTIPLIER).roundToInt().coerceIn(1, 120)
        } else {
            profile.effectiveFps.roundToInt().coerceIn(1, 120)
        }
        // An exhaustive when over DecodeStreamClass, so a new enum value fails to compile until it
        // gets a branch.
        return when (profile.streamClass) {
            // The only named class that permits platform fallback on any device; starvation
            // restart can be on, but its delay is 0 ms.
            DecodeStreamClass.FOUR_MP_25 -> HardwareDecodePolicy(
                buildTag = if (isRockchip) "rk-4mp25-hardware" else "4mp25-hardware",
                allowPlatformFallback = true,
                allowOperatingRate = !isRockchip,
                operatingRate = operatingRate,
                startOnInputKeyFrame = !isRockchip,
                enableInputStarvationRestart = !isRockchip,
                enableForceStartAfterSyncWait = false,
                inputStarvationRestartMs = 0L,
                syncRecoveryRestartMs = SYNC_RECOVERY_RESTART_MS,
                forceStartAfterSyncWaitMs = FORCE_START_AFTER_SYNC_WAIT_MS,
                forceStartAfterSyncWaitFrames = FORCE_START_AFTER_SYNC_WAIT_FRAMES,
            )

            DecodeStreamClass.TWO_MP_25 -> {
                // Rockchip takes precedence: a device that matches both checks goes to the generic
                // 2MP 25 branch below.
                if (isSamsungExynos && !isRockchip) {
                    // The operating rate stays on and is raised to at least 60, so 25 fps gives 60
                    // and 90 fps keeps 90; the first render waits for a surface refresh, and
                    // render timing has no future offset.
                    HardwareDecodePolicy(
                        buildTag = "samsung-exynos-2mp25-hardware",
                        allowPlatformFallback = true,
                        allowOperatingRate = true,
                        operatingRate = operatingRate.coerceAtLeast(SAMSUNG_TWO_MP_25_OPERATING_RATE),
                        startOnInputKeyFrame = true,
                        enableInputStarvationRestart = true,
                        enableForceStartAfterSyncWait = false,
                        inputStarvationRestartMs = 0L,
                        syncRecoveryRestartMs = SYNC_RECOVERY_RESTART_MS,
                        forceStartAfterSyncWaitMs = FORCE_START_AFTER_SYNC_WAIT_MS,
                        forceStartAfterSyncWaitFrames = FORCE_START_AFTER_SYNC_WAIT_FRAMES,
                        warmupNonKeyFramesBeforeRender = true,
                        dropWarmupOutputs = false,
                        warmupOutputDrops = 1,
                        startupOutputGate = false,
                        startupOutputGateMs = 0L,
                        startupPostGateOutputDropsEnabled = false,
                        startupPostGateOutputDrops = 0,
                        deferFirstRenderUntilSurfaceRefresh = true,
                        targetSurfaceFps = TWO_MP_25_SURFACE_FPS,
                        renderStartedContentSurfaceOnly = true,
                        expectedFrameIntervalMs = TWO_MP_25_CADENCE_WARN_MS,
                        renderTimingPolicy = HardwareRenderTimingPolicy(
                            enabled = true,
                            futureOffsetMs = 0L,
                        ),
                    )
                } else {
                    // On Rockchip, outputs are held back by a 350 ms startup gate followed by 20
                    // dropped outputs, and warmup outputs are dropped. Other devices instead warm
                    // up on non-key frames, defer the first render and target a 25 fps surface;
                    // both paths use a 2 ms render offset.
                    HardwareDecodePolicy(
                        buildTag = if (isRockchip) "rk-2mp25-hardware" else "2mp25-hardware",
                        allowPlatformFallback = false,
                        allowOperatingRate = !isRockchip,
                        operatingRate = operatingRate,
                        startOnInputKeyFrame = !isRockchip,
                        enableInputStarvationRestart = !isRockchip,
                        enableForceStartAfterSyncWait = false,
                        inputStarvationRestartMs = 0L,
                        syncRecoveryRestartMs = SYNC_RECOVERY_RESTART_MS,
                        forceStartAfterSyncWaitMs = FORCE_START_AFTER_SYNC_WAIT_MS,
                        forceStartAfterSyncWaitFrames = FORCE_START_AFTER_SYNC_WAIT_FRAMES,
                        warmupNonKeyFramesBeforeRender = !isRockchip,
                        dropWarmupOutputs = isRockchip,
                        startupOutputGate = isRockchip,
                        startupOutputGateMs = if (isRockchip) RK_STARTUP_OUTPUT_GATE_MS else 0L,
                        startupPostGateOutputDropsEnabled = isRockchip,
                        startupPostGateOutputDrops = if (isRockchip) RK_STARTUP_POST_GATE_OUTPUT_DROPS else 0,
                        deferFirstRenderUntilSurfaceRefresh = !isRockchip,
                        targetSurfaceFps = if (isRockchip) 0f else TWO_MP_25_SURFACE_FPS,
                        renderStartedContentSurfaceOnly = true,
                        expectedFrameIntervalMs = TWO_MP_25_CADENCE_WARN_MS,
                        renderTimingPolicy = HardwareRenderTimingPolicy(
                            enabled = true,
                            futureOffsetMs = 2L,
                        ),
                    )
                }
            }

            // The startup gate is off on all devices here, yet Rockchip still receives the 350 ms
            // value and 20 post-gate drops; the content-surface-only restriction is also off.
            DecodeStreamClass.TWO_MP_30 -> HardwareDecodePolicy(
                buildTag = if (isRockchip) "rk-2mp30-hardware" else "2mp30-hardware",
                allowPlatformFallback = false,
                allowOperatingRate = !isRockchip,
                operatingRate = operatingRate,
                startOnInputKeyFrame = !isRockchip,
                enableInputStarvationRestart = !isRockchip,
                enableForceStartAfterSyncWait = false,
                inputStarvationRestartMs = 0L,
                syncRecoveryRestartMs = SYNC_RECOVERY_RESTART_MS,
                forceStartAfterSyncWaitMs = FORCE_START_AFTER_SYNC_WAIT_MS,
                forceStartAfterSyncWaitFrames = FORCE_START_AFTER_SYNC_WAIT_FRAMES,
                warmupNonKeyFramesBeforeRender = true,
                dropWarmupOutputs = isRockchip,
                startupOutputGate = false,
                startupOutputGateMs = if (isRockchip) RK_STARTUP_OUTPUT_GATE_MS else 0L,
                startupPostGateOutputDropsEnabled = isRockchip,
                startupPostGateOutputDrops = if (isRockchip) RK_STARTUP_POST_GATE_OUTPUT_DROPS else 0,
                deferFirstRenderUntilSurfaceRefresh = !isRockchip,
                targetSurfaceFps = if (isRockchip) 0f else 30f,
                renderStartedContentSurfaceOnly = false,
                renderTimingPolicy = HardwareRenderTimingPolicy(
                    enabled = true,
                    futureOffsetMs = 2L,
                ),
            )

            // Force start after a sync wait and a 250 ms starvation restart are on, non-key warmup
            // is off, and warmup outputs are dropped: 24 on Rockchip, 16 elsewhere. Parameters not
            // named keep HardwareDecodePolicy's declared defaults.
            DecodeStreamClass.TWO_MP_60 -> HardwareDecodePolicy(
                buildTag = if (isRockchip) "rk-1080p60-hardware" else "1080p60-hardware",
                allowPlatformFallback = false,
                allowOperatingRate = !isRockchip,
                operatingRate = operatingRate,
                startOnInputKeyFrame = !isRockchip,
                enableInputStarvationRestart = !isRockchip,
                enableForceStartAfterSyncWait = true,
                inputStarvationRestartMs = INPUT_STARVATION_RESTART_MS,
                syncRecoveryRestartMs = SYNC_RECOVERY_RESTART_MS,
                forceStartAfterSyncWaitMs = FORCE_START_AFTER_SYNC_WAIT_MS,
                forceStartAfterSyncWaitFrames = FORCE_START_AFTER_SYNC_WAIT_FRAMES,
                warmupNonKeyFramesBeforeRender = false,
                dropWarmupOutputs = true,
                warmupOutputDrops = if (isRockchip) 24 else 16,
                startupOutputGate = isRockchip,
                startupOutputGateMs = if (isRockchip) RK_STARTUP_OUTPUT_GATE_MS else 0L,
                startupPostGateOutputDropsEnabled = isRockchip,
                startupPostGateOutputDrops = if (isRockchip) RK_STARTUP_POST_GATE_OUTPUT_DROPS else 0,
            )

            // The fallback receives the operating rate already computed above, so the
            // high-frame-rate doubling still applies.
            DecodeStreamClass.OTHER -> fallbackPolicy(profile, isRockchip, operatingRate)
        }
    }

    /**
     * Only the basic restart and sync options are set in each fallback; every other option keeps
     * its default.
     */
    private fun fallbackPolicy(
        profile: DecodeStreamProfile,
        isRockchip: Boolean,
        operatingRate: Int,
    ): HardwareDecodePolicy {
        // Order matters: a profile that is both high frame rate and high resolution gets the
        // high-fps policy, without platform fallback.
        return when {
            profile.highFrameRate -> HardwareDecodePolicy(
                buildTag = if (isRockchip) "rk-high-fps-hardware" else "high-fps-hardware",
                allowPlatformFallback = false,
                allowOperatingRate = !isRockchip,
                operatingRate = operatingRate,
                startOnInputKeyFrame = !isRockchip,
                enableInputStarvationRestart = !isRockchip,
                enableForceStartAfterSyncWait = true,
                inputStarvationRestartMs = INPUT_STARVATION_RESTART_MS,
                syncRecoveryRestartMs = SYNC_RECOVERY_RESTART_MS,
                forceStartAfterSyncWaitMs = FORCE_START_AFTER_SYNC_WAIT_MS,
                forceStartAfterSyncWaitFrames = FORCE_START_AFTER_SYNC_WAIT_FRAMES,
            )

            // The only fallback case that allows platform fallback.
            profile.highResolution -> HardwareDecodePolicy(
                buildTag = if (isRockchip) "rk-high-res-hardware" else "high-res-hardware",
                allowPlatformFallback = true,
                allowOperatingRate = !isRockchip,
                operatingRate = operatingRate,
                startOnInputKeyFrame = !isRockchip,
                enableInputStarvationRestart = !isRockchip,
                enableForceStartAfterSyncWait = false,
                inputStarvationRestartMs = 0L,
                syncRecoveryRestartMs = SYNC_RECOVERY_RESTART_MS,
                forceStartAfterSyncWaitMs = FORCE_START_AFTER_SYNC_WAIT_MS,
                forceStartAfterSyncWaitFrames = FORCE_START_AFTER_SYNC_WAIT_FRAMES,
            )

            else -> HardwareDecodePolicy(
                buildTag = if (isRockchip) "rk-default-hardware" else "default-hardware",
                allowPlatformFallback = false,
                allowOperatingRate = !isRockchip,
                operatingRate = operatingRate,
                startOnInputKeyFrame = !isRockchip,
                enableInputStarvationRestart = !isRockchip,
                enableForceStartAfterSyncWait = false,
                inputStarvationRestartMs = 0L,
                syncRecoveryRestartMs = SYNC_RECOVERY_RESTART_MS,
                forceStartAfterSyncWaitMs = FORCE_START_AFTER_SYNC_WAIT_MS,
                forceStartAfterSyncWaitFrames = FORCE_START_AFTER_SYNC_WAIT_FRAMES,
            )
        }
    }

    /**
     * Matching is a case-insensitive substring test on five fields, with null fields skipped, so
     * any value containing the letters "rk" in sequence counts as Rockchip.
     */
    fun isRockchipDevice(): Boolean {
        return listOf(
            Build.HARDWARE,
            Build.BOARD,
            Build.DEVICE,
            Build.PRODUCT,
            Build.MANUFACTURER,
        ).any { value ->
            val lower = value?.lowercase(Locale.US)
            lower?.contains("rk") == true || lower?.contains("rockchip") == true
        }
    }

    /**
     * Collects identity fields, adding the SoC fields only on API 31 (S) and later, where they
     * exist. Each value is lowercased and nulls are dropped before matching.
     */
    fun isSamsungExynosDevice(): Boolean {
        val values = buildList {
            add(Build.MANUFACTURER)
            add(Build.BRAND)
            add(Build.HARDWARE)
            add(Build.BOARD)
            add(Build.DEVICE)
            add(Build.PRODUCT)
            add(Build.MODEL)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                add(Build.SOC_MODEL)
                add(Build.SOC_MANUFACTURER)
            }
        }.mapNotNull { value -> value?.lowercase(Locale.US) }
        val samsung = values.any { value -> value.contains("samsung") }
        // "exynos" or "s5e" in any field is enough on its own, with no need for a Samsung match.
        val exynos = values.any { value -> value.contains("exynos") || value.contains("s5e") }
        // "sm-x" model names only count on Samsung devices
        val consumerTabletModel = samsung && values.any { value -> value.startsWith("sm-x") }
        // Returns true if either the Exynos test or the Samsung "sm-x" model test holds.
        return exynos || consumerTabletModel
    }
}
