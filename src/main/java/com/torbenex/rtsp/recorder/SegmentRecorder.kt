/*
 * Records encoded video samples into a numbered series of MP4 segments. Each segment is muxed by a
 * MediaMuxer into a part file, which is committed to the segment file only if it closes cleanly.
 * write() opens the first segment lazily and rolls over on key frames once the byte limit is
 * reached. It also rebases timestamps per segment, fsyncs the part file periodically and feeds a
 * repair index writer. closeSegment decides whether to commit, keep the part for repair, or delete
 * it. stop() then deletes or cleans the cache depending on commit and on whether any segment was
 * kept for repair.
 */
package com.torbenex.rtsp.recorder

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log

import com.torbenex.rtsp.Mp4FileRepairer
import com.torbenex.rtsp.RecordingFileUtil

import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

internal class SegmentRecorder(
    private val outputFile: File,
    segmentSizeBytes: Long,
    private val width: Int,
    private val height: Int,
    private val frameRate: Int,
    private val bitRate: Int,
    private val tag: String = "SegmentRecorder"
) {
    /**
     * A negative size becomes 0, and 0 disables rollover, because the rollover check requires a
     * positive limit.
     */
    private val segmentLimitBytes = segmentSizeBytes.coerceAtLeast(0L)

    private var muxer: MediaMuxer? = null
    private var partOutputStream: FileOutputStream? = null
    private var currentPartFile: File? = null
    private var repairIndexWriter: Mp4FileRepairer.IndexWriter? = null
    /**
     * Sticky across segments, so one kept-for-repair segment stops stop() from cleaning the MP4
     * cache.
     */
    private var hasRepairArtifact = false
    private var trackIndex = -1
    private var started = false
    private var segmentIndex = 1
    private var currentFile: File = outputFile
    private var writtenBytes = 0L
    private var lastPtsUs = -1L
    /**
     * Long.MIN_VALUE marks that no sample has yet set this segment's time origin.
     */
    private var segmentFirstPtsUs = Long.MIN_VALUE
    private var segmentSamples = 0
    private var lastDataSyncMs = 0L
    private var pendingDataSyncBytes = 0L

    fun start(format: MediaFormat) {
        if (started) return
        openSegment(format, segmentIndex)
    }

    fun write(buffer: ByteBuffer, info: MediaCodec.BufferInfo, isKeyFrame: Boolean, format: MediaFormat?) {
        if (!started) {
            // Until a segment is open, samples arriving without a format are dropped.
            if (format == null) return
            start(format)
        }
        // Roll over to the next segment only on a key frame once the size limit would be reached.
        if (
            segmentLimitBytes > 0L &&
            isKeyFrame &&
            segmentSamples > 0 &&
            writtenBytes + info.size >= segmentLimitBytes
        ) {
            // The next segment cannot open without a format, so the sample is dropped and the
            // current segment stays open. segmentSamples > 0 keeps a first frame larger than the
            // limit in its own segment. Example: limit 10_000_000, written 9_500_000 and a
            // 600_000-byte key frame gives 10_100_000 >= limit, so the segment rolls; non-key
            // frames keep growing it past the limit.
            if (format == null) return
            val closed = closeSegment(commit = true)
            if (closed.keptForRepair) hasRepairArtifact = true
            openSegment(format, segmentIndex + 1)
        }
        val activeMuxer = muxer ?: return
        // A missing track or an empty buffer is skipped without counting toward size or samples.
        if (trackIndex < 0 || info.size <= 0) return

        val ptsUs = normalizeSegmentPtsUs(info.presentationTimeUs)
        // A fresh BufferInfo carries the rebased timestamp, leaving the caller's info unchanged.
        val sampleInfo = MediaCodec.BufferInfo().apply {
            set(info.offset, info.size, ptsUs, info.flags)
        }
        activeMuxer.writeSampleData(trackIndex, buffer, sampleInfo)
        syncPartIfNeeded(info.size, isKeyFrame)

        repairIndexWriter?.recordSample(ptsUs, info.size, info.flags)
        writtenBytes += info.size.toLong()
        segmentSamples++
    }

    fun stop(commit: Boolean) {
        val closed = closeSegment(commit)
        if (closed.keptForRepair) hasRepairArtifact = true
        // Discarding removes every segment and cache file for outputFile and forgets repair
        // artifacts.
        if (!commit) {
            RecordingFileUtil.deleteSegmentFilesFor(outputFile)
            RecordingFileUtil.deleteMp4CacheFor(outputFile)
            hasRepairArtifact = false
        } else if (!hasRepairArtifact) {
            // Cache cleanup happens only when committing and no segment was kept for repair.
            RecordingFileUtil.cleanupMp4CacheFor(outputFile)
        }
    }

    private fun openSegment(format: MediaFormat, index: Int) {
        segmentIndex = index.coerceAtLeast(1)
        currentFile = RecordingFileUtil.segmentFileFor(outputFile, segmentIndex)
        val partFile = RecordingFileUtil.mp4PartFileForSegment(outputFile, segmentIndex)
        currentFile.parentFile?.mkdirs()
        // Leftover files from an earlier run are removed so the segment starts empty.
        if (currentFile.exists()) currentFile.delete()
        if (partFile.exists()) partFile.delete()

        // createMuxer also stores partOutputStream. If addTrack, start or IndexWriter.open throws,
        // the finally block below undoes the state and deletes the part file, and the exception
        // still propagates.
        val nextMuxer = createMuxer(partFile)
        var opened = false
        try {
            trackIndex = nextMuxer.addTrack(format)
            nextMuxer.start()
            muxer = nextMuxer
            currentPartFile = partFile
            started = true
            writtenBytes = 0L
            lastPtsUs = -1L
            segmentFirstPtsUs = Long.MIN_VALUE
            segmentSamples = 0
            resetPartSyncState()
            repairIndexWriter = Mp4FileRepairer.IndexWriter.open(
                currentFile,
                partFile,
                format,
                width,
                height,
                frameRate,
                bitRate
            )
            // Set only after every step succeeded, so the rollback runs on any failure above.
            opened = true
        } finally {
            if (!opened) {
                trackIndex = -1
                started = false
                muxer = null
                currentPartFile = null
                runCatching { nextMuxer.release() }
                closePartOutputStream()
                runCatching { partFile.delete() }
            }
        }
        Log.i(tag, "segment.open index=$segmentIndex file=${currentFile.absolutePath} part=${partFile.absolutePath}")
    }

    private fun createMuxer(partFile: File): MediaMuxer {
        partFile.parentFile?.mkdirs()
        // Truncates any existing part file. The stream must stay open while the muxer writes
        // through its descriptor, and closePartOutputStream closes it after release.
        val stream = FileOutputStream(partFile, false)
        return try {
            MediaMuxer(stream.fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).also {
                partOutputStream = stream
            }
        } catch (t: Throwable) {
            runCatching { stream.close() }
            throw t
        }
    }

    // Rebases timestamps to the segment start and keeps them strictly increasing.
    private fun normalizeSegmentPtsUs(totalPtsUs: Long): Long {
        // The first sample of each segment becomes timestamp 0.
        if (segmentFirstPtsUs == Long.MIN_VALUE) {
            segmentFirstPtsUs = totalPtsUs
        }
        var next = (totalPtsUs - segmentFirstPtsUs).coerceAtLeast(0L)
        // Example: origin 5_000_000, then 5_033_333 gives 33_333. A repeated 5_033_333 gives
        // 33_334, and an earlier 4_900_000 is clamped to 0 and then raised to 33_335.
        if (next <= lastPtsUs) next = lastPtsUs + 1L
        lastPtsUs = next
        return next
    }

    private fun closeSegment(commit: Boolean): CloseResult {
        // With no muxer open there is nothing to close or commit.
        val activeMuxer = muxer ?: return CloseResult(committed = false, keptForRepair = false)
        val partFile = currentPartFile
        val indexWriter = repairIndexWriter
        // Cleared first, so no later write can record into a writer that is being closed.
        repairIndexWriter = null
        var stopped = false
        if (started) {
            // Syncing around stop() pushes both the sample data and what stop() writes at the end
            // to disk. A failure only marks the segment as not stopped.
            stopped = runCatching {
                syncPartNow("before_stop")
                activeMuxer.stop()
                syncPartNow("after_stop")
                true
            }.getOrElse {
                Log.w(tag, "segment.stop failed file=${currentFile.absolutePath}", it)
                false
            }
        }
        // Release happens even if stop failed; the stream is synced and closed only afterwards.
        runCatching { activeMuxer.release() }
        syncPartNow("after_release")
        closePartOutputStream()
        muxer = null
        trackIndex = -1
        started = false

        var committed = false
        var partSampleVerified = false
        var keptForRepair = false
        if (partFile != null) {
            // A commit needs all three: the caller asked for it, the muxer stopped cleanly, and
            // ensurePlayableMp4 accepted the part file.
            partSampleVerified = commit && stopped && Mp4FileRepairer.ensurePlayableMp4(partFile)
            if (partSampleVerified) {
                committed = RecordingFileUtil.commitPart(partFile, currentFile)
                if (committed) {
                    indexWriter?.close(true)
                } else {
                    // The part file stays on disk so it can be repaired later.
                    keptForRepair = true
                    indexWriter?.close(false)
                }
            } else if (commit && segmentSamples > 0) {
                keptForRepair = true
                indexWriter?.close(false)
                Log.w(
                    tag,
                    "segment.keepForRepair index=$segmentIndex file=${currentFile.absolutePath} part=${partFile.absolutePath} " +
                        "muxerStopped=$stopped sampleVerified=$partSampleVerified"
                )
            } else {
                // A discard or an empty segment leaves nothing worth keeping.
                runCatching { partFile.delete() }
                indexWriter?.close(true)
            }
        } else {
            indexWriter?.close(true)
        }
        currentPartFile = null
        Log.i(
            tag,
            "segment.close index=$segmentIndex commit=$commit committed=$committed keptForRepair=$keptForRepair " +
                "samples=$segmentSamples file=${currentFile.absolutePath}"
        )
        return CloseResult(committed, keptForRepair)
    }

    private fun resetPartSyncState() {
        lastDataSyncMs = System.currentTimeMillis()
        pendingDataSyncBytes = 0L
    }

    private fun syncPartIfNeeded(sampleSize: Int, isKeyFrame: Boolean) {
        val stream = partOutputStream ?: return
        // Negative sizes add nothing to the pending count.
        pendingDataSyncBytes += sampleSize.coerceAtLeast(0).toLong()
        val nowMs = System.currentTimeMillis()
        if (
            isKeyFrame ||
            pendingDataSyncBytes >= MP4_DATA_SYNC_BYTES ||
            nowMs - lastDataSyncMs >= MP4_DATA_SYNC_INTERVAL_MS
        ) {
            // Syncs on every key frame, after 4 MiB of unsynced data, or after 1 s since the last
            // sync. Example: 3 MiB pending plus a 1.5 MiB delta frame reaches 4.5 MiB and forces a
            // sync.
            syncPartNow(stream, reason = "periodic")
        }
    }

    private fun syncPartNow(reason: String) {
        val stream = partOutputStream ?: return
        syncPartNow(stream, reason)
    }

    /**
     * A failed sync is logged, not thrown. The counters then stay unreset, so the next sample
     * tries again.
     */
    private fun syncPartNow(stream: FileOutputStream, reason: String) {
        runCatching {
            stream.fd.sync()
            lastDataSyncMs = System.currentTimeMillis()
            pendingDataSyncBytes = 0L
        }.onFailure {
            Log.w(tag, "segment.sync failed reason=$reason file=${currentPartFile?.absolutePath}", it)
        }
    }

    private fun closePartOutputStream() {
        runCatching { partOutputStream?.close() }
        partOutputStream = null
        // Resetting here starts the next segment's sync timer from its own open time.
        resetPartSyncState()
    }

    private data class CloseResult(
        val committed: Boolean,
        val keptForRepair: Boolean
    )

    companion object {
        private const val MP4_DATA_SYNC_BYTES = 4_194_304L
        private const val MP4_DATA_SYNC_INTERVAL_MS = 1_000L
    }
}
