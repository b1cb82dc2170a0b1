/*
 * Recovers unfinished recordings left under the save directory, holding off whenever the injected
 * callback reports recording or pause. request marks work pending and starts one IO worker, and
 * resumePendingAfterRecordEnd restarts it once recording ends. Each pass walks the save root into
 * a snapshot of candidate files. It hands AVI part files to EasyPlayerRecordingRecovery and every
 * target to TorbeNex, then registers the returned files through FileUtil. Two atomic flags
 * coordinate the work: pending records outstanding work, and running keeps at most one worker loop
 * alive.
 */
package com.alratia.robot.utils

import android.util.Log
import com.alratia.easyplayer.EasyPlayerRecordingRecovery
import com.torbenex.rtsp.TorbeNex
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UnfinishedRecordingRecoveryManager(
    private val scope: CoroutineScope,
    private val isRecordingOrPaused: () -> Boolean
) {
    /**
     * Set by every request and set again when a pass is interrupted. The worker clears it with
     * getAndSet before each pass, so a request arriving mid-pass causes one more pass.
     */
    private val recoveryPending = AtomicBoolean(false)
    /**
     * Only the caller whose compareAndSet flips this from false to true launches the worker; the
     * worker clears it in its finally block.
     */
    private val recoveryRunning = AtomicBoolean(false)

    fun request(reason: String) {
        recoveryPending.set(true)
        Log.i(TAG, "request unfinished recording recovery: reason=$reason")
        // The pending flag is already set, so a deferred request is picked up later by
        // resumePendingAfterRecordEnd.
        if (isRecordingOrPaused()) {
            Log.i(TAG, "defer unfinished recording recovery while recording: reason=$reason")
        } else {
            startWorkerIfNeeded()
        }
    }

    fun resumePendingAfterRecordEnd() {
        if (!recoveryPending.get()) {
            return
        }
        Log.i(TAG, "resume pending recording recovery after record end")
        startWorkerIfNeeded()
    }

    private fun startWorkerIfNeeded() {
        // The recording check comes first so no worker starts during capture; the compareAndSet
        // then rejects a second concurrent launch.
        if (isRecordingOrPaused() || !recoveryRunning.compareAndSet(false, true)) {
            return
        }
        scope.launch(Dispatchers.IO) {
            try {
                while (recoveryPending.getAndSet(false)) {
                    val completed = recoverUnfinishedRecordings()
                    // False means recording started mid-pass; restoring pending and breaking
                    // leaves the work for resumePendingAfterRecordEnd.
                    if (!completed) {
                        recoveryPending.set(true)
                        break
                    }
                }
            } finally {
                recoveryRunning.set(false)
                // A request can set pending after the loop's last getAndSet while its own
                // startWorkerIfNeeded still saw running as true; this restart keeps that request
                // from being lost.
                if (recoveryPending.get() && !isRecordingOrPaused()) {
                    startWorkerIfNeeded()
                }
            }
        }
    }

    /**
     * Returns false only when an attempt finds recording active. Finding files returns true, and
     * so does running all three attempts with nothing recovered, which ends the worker loop
     * instead of retrying forever.
     */
    private suspend fun recoverUnfinishedRecordings(): Boolean {
        var snapshot: RecordingRecoverySnapshot? = null
        repeat(RECOVER_RECORDING_RETRY_COUNT) { attempt ->
            if (isRecordingOrPaused()) {
                Log.i(TAG, "defer unfinished recording recovery: recording started before recovery")
                return false
            }
            // A snapshot is built once and reused by later attempts; while createSnapshot keeps
            // returning null, each attempt tries again.
            val currentSnapshot = snapshot ?: createSnapshot()
            snapshot = currentSnapshot
            val root = currentSnapshot?.root
            val targets = currentSnapshot?.targets.orEmpty()
            Log.i(
                TAG,
                "recover unfinished recordings: root=${root?.absolutePath}, " +
                    "targets=${targets.size}, attempt=${attempt + 1}"
            )
            if (currentSnapshot != null) {
                val recoveredFiles = mutableListOf<File>()
                // AVI part files go to EasyPlayer first, then every target, AVI parts included,
                // goes to TorbeNex.
                targets.filter { it.isAviPartRecoveryTarget() }.forEach { aviPartFile ->
                    if (!aviPartFile.exists()) {
                        return@forEach
                    }
                    runCatching {
                        EasyPlayerRecordingRecovery.recoverAviRecordings(aviPartFile)
                    }.onSuccess { recoveredFiles += it }.onFailure { e ->
                        Log.w(
                            TAG,
                            "recover EasyPlayer AVI recordings failed: target=${aviPartFile.absolutePath}, ${e.message}",
                            e
                        )
                    }
                }
                // A fresh TorbeNex instance is created for each attempt.
                val recorder = TorbeNex.create()
                targets.forEach { target ->
                    if (!target.exists()) {
                        return@forEach
                    }
                    runCatching {
                        recorder.recoverRecordings(target)
                    }.onSuccess { recoveredFiles += it }.onFailure { e ->
                        Log.w(
                            TAG,
                            "recover TorbeNex recordings failed: target=${target.absolutePath}, ${e.message}",
                            e
                        )
                    }
                }
                // The same output path can be reported by both passes or by several targets, so it
                // is deduplicated and registered once. Paths that no longer exist or are not
                // regular files are dropped.
                val recordedFiles = recoveredFiles
                    .distinctBy { it.absolutePath }
                    .filter { it.exists() && it.isFile }
                // An empty result falls through to the retry path. With 3 attempts and 3000 ms
                // between them, there are at most two waits, about 6 s in total.
                if (recordedFiles.isNotEmpty()) {
                    recordedFiles.forEach { recordedFile ->
                        FileUtil.updateSystemLibFile(recordedFile.absolutePath)
                        Log.i(TAG, "recover unfinished recording success: ${recordedFile.absolutePath}")
                    }
                    return true
                }
            }
            Log.i(TAG, "recover unfinished recordings: no file recovered, attempt=${attempt + 1}")
            // No delay is added after the last attempt.
            if (attempt < RECOVER_RECORDING_RETRY_COUNT - 1) {
                delay(RECOVER_RECORDING_RETRY_DELAY_MS)
            }
        }
        return true
    }

    /**
     * Returns null when the root path throws or does not exist, when the walk throws, or when
     * recording starts during or right after the walk.
     */
    private fun createSnapshot(): RecordingRecoverySnapshot? {
        val root = runCatching {
            File(FileUtil.getFileSavePath())
        }.onFailure { e ->
            Log.w(TAG, "recover recordings get root failed: ${e.message}", e)
        }.getOrNull()?.takeIf { it.exists() } ?: return null
        val targets = try {
            // Keyed by absolute path and ordered by insertion, so walk order is kept and
            // duplicates collapse.
            val result = linkedMapOf<String, File>()
            root.walkTopDown().forEach { file ->
                if (isRecordingOrPaused()) {
                    return null
                }
                val shouldKeep = when {
                    // A directory directly inside a cache directory becomes one target, and files
                    // anywhere inside a cache are excluded from suffix matching. For example,
                    // root/.recording_cache/s1 is a target, but root/.recording_cache/s1/a.mp4 is
                    // not.
                    file.isDirectory && file.parentFile?.name == RECORDING_CACHE_DIR_NAME -> true
                    file.isFile && !file.isInsideRecordingCache() -> file.isStandaloneRecoveryTarget()
                    else -> false
                }
                if (shouldKeep) {
                    result[file.absolutePath] = file
                }
            }
            result.values.toList()
        } catch (e: Exception) {
            Log.w(TAG, "create recording recovery snapshot failed: ${e.message}", e)
            return null
        }
        if (isRecordingOrPaused()) {
            return null
        }
        Log.i(TAG, "recording recovery snapshot created: root=${root.absolutePath}, targets=${targets.size}")
        return RecordingRecoverySnapshot(root, targets)
    }

    /**
     * Climbs every ancestor up to the filesystem root, so a cache directory at any depth matches,
     * even one above the save root.
     */
    private fun File.isInsideRecordingCache(): Boolean {
        var current = parentFile
        while (current != null) {
            if (current.name == RECORDING_CACHE_DIR_NAME) {
                return true
            }
            current = current.parentFile
        }
        return false
    }

    /**
     * The plain .mp4 suffix also matches finished MP4 files, and all comparisons ignore case.
     */
    private fun File.isStandaloneRecoveryTarget(): Boolean {
        return name.endsWith(AVI_PART_SUFFIX, ignoreCase = true) ||
            name.endsWith(MP4_PART_SUFFIX, ignoreCase = true) ||
            name.endsWith(MP4_REPAIR_SUFFIX, ignoreCase = true) ||
            name.endsWith(MP4_SUFFIX, ignoreCase = true)
    }

    /**
     * Directory targets fail isFile, so they are passed only to TorbeNex.
     */
    private fun File.isAviPartRecoveryTarget(): Boolean {
        return isFile && name.endsWith(AVI_PART_SUFFIX, ignoreCase = true)
    }

    private data class RecordingRecoverySnapshot(
        val root: File,
        val targets: List<File>
    )

    private companion object {
        private const val RECOVER_RECORDING_RETRY_COUNT = 3
        private const val RECOVER_RECORDING_RETRY_DELAY_MS = 3000L
        private const val RECORDING_CACHE_DIR_NAME = ".recording_cache"
        private const val AVI_PART_SUFFIX = ".avi.part"
        private const val MP4_PART_SUFFIX = ".mp4.part"
        private const val MP4_REPAIR_SUFFIX = ".mp4.repair"
        private const val MP4_SUFFIX = ".mp4"
        private const val TAG = "RecordingRecovery"
    }
}
