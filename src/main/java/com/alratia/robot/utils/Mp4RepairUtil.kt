/*
 * Repairs an MP4 by copying its video and audio samples into a new MP4 container and swapping that
 * copy in for the original, which is kept under a backup name. isNeedShowRepair and isPlayable
 * hold the preconditions that repairByReference rechecks, and findNearestPlayableVideo picks a
 * reference, which is only checked for playability and never read. Playable always means
 * MediaMetadataRetriever reports a numeric duration.
 */
package com.alratia.robot.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import com.licheedev.myutils.LogPlus
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.abs

/**
 * Android 端的 MP4 修复工具：使用 MediaExtractor/MediaMuxer 对原视频做 remux 重新封装，
 * 参照视频仅用于确认存在可正常播放的视频。
 *
 * 注意：无法恢复原视频中已经损坏的帧；这里的目标是重建容器/轨道信息并让播放器可读取。
 */
object Mp4RepairUtil {
    private const val TAG = "Mp4RepairUtil"
    /**
     * Files must be strictly larger than 102400 bytes both to be offered repair and to count as
     * playable.
     */
    private const val MIN_REPAIR_FILE_SIZE = 100 * 1024L

    data class RepairResult(
        val success: Boolean,
        val message: String
    )

    fun isNeedShowRepair(path: String): Boolean {
        val file = File(path)
        return file.exists()
                && file.isFile
                && file.extension.equals("mp4", ignoreCase = true)
                && file.length() > MIN_REPAIR_FILE_SIZE
    }

    /**
     * Sorts the other MP4 files by how far their modification time is from the current file's. It
     * returns the absolute path of the nearest one that passes isPlayable, or null. The sequence
     * is lazy, so isPlayable runs only until the first hit.
     */
    fun findNearestPlayableVideo(currentPath: String, videoPaths: List<String>): String? {
        val currentFile = File(currentPath)
        val currentTime = currentFile.lastModified()
        return videoPaths
            .asSequence()
            .filterNot { it.equals(currentPath, ignoreCase = true) }
            .map { File(it) }
            .filter { it.exists() && it.isFile && it.extension.equals("mp4", ignoreCase = true) }
            .sortedBy { abs(it.lastModified() - currentTime) }
            .firstOrNull { isPlayable(it.absolutePath) }
            ?.absolutePath
    }

    /**
     * A retriever error or a duration that does not parse as a Long gives false.
     */
    fun isPlayable(path: String): Boolean {
        val file = File(path)
        if (!file.exists() || file.length() <= MIN_REPAIR_FILE_SIZE) {
            return false
        }
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            !duration.isNullOrEmpty() && duration.toLongOrNull() != null
        } catch (e: Exception) {
            LogPlus.e("$TAG isPlayable false: ${e.message}")
            false
        } finally {
            try {
                retriever.release()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Each failure deletes the temporary file and returns a reason. The source is renamed only
     * after the remuxed copy proves playable, and if the final rename fails the backup is moved
     * back.
     */
    fun repairByReference(brokenPath: String, referencePath: String): RepairResult {
        if (!isNeedShowRepair(brokenPath)) {
            return RepairResult(false, "文件过小或不是MP4视频")
        }
        if (!isPlayable(referencePath)) {
            return RepairResult(false, "未找到可用参照视频")
        }

        val source = File(brokenPath)
        // For clip.mp4 the temporary file is clip_repair_tmp.mp4 in the same directory.
        val tmp = File(source.parentFile, "${source.nameWithoutExtension}_repair_tmp.mp4")
        val backup = buildBackupFile(source)

        return try {
            remuxWithAndroidCodec(source.absolutePath, tmp.absolutePath)
            if (!isPlayable(tmp.absolutePath)) {
                tmp.delete()
                return RepairResult(false, "修复后文件仍无法播放")
            }

            if (!source.renameTo(backup)) {
                tmp.delete()
                return RepairResult(false, "备份原视频失败")
            }
            if (!tmp.renameTo(source)) {
                backup.renameTo(source)
                tmp.delete()
                return RepairResult(false, "替换修复视频失败")
            }
            mediaScan(source)
            mediaScan(backup)
            RepairResult(true, "视频修复完成，原文件已备份")
        } catch (e: Exception) {
            LogPlus.e("$TAG repair failed: ${e.message}")
            tmp.delete()
            RepairResult(false, "当前视频无法用原生方式修复")
        }
    }

    /**
     * Maps every video and audio track into the muxer and selects only those tracks. It then reads
     * the extractor's interleaved samples and writes each one with its own timestamp and flags
     * until readSampleData returns a negative size.
     */
    private fun remuxWithAndroidCodec(sourcePath: String, targetPath: String) {
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        try {
            extractor.setDataSource(sourcePath)
            val trackCount = extractor.trackCount
            check(trackCount > 0) { "no track" }

            muxer = MediaMuxer(targetPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val trackIndexMap = HashMap<Int, Int>()
            var maxInputSize = 0

            for (index in 0 until trackCount) {
                val format = extractor.getTrackFormat(index)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                    val outputTrack = muxer.addTrack(format)
                    trackIndexMap[index] = outputTrack
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        // The buffer takes the largest declared maximum sample size, so every
                        // sample of those tracks fits; 1 MiB is used when no track declares one.
                        maxInputSize = maxOf(maxInputSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                    }
                }
            }
            check(trackIndexMap.isNotEmpty()) { "no media track" }

            val buffer = ByteBuffer.allocate(if (maxInputSize > 0) maxInputSize else 1024 * 1024)
            val bufferInfo = MediaCodec.BufferInfo()
            // Started only after all addTrack calls, since MediaMuxer takes no new tracks once
            // started.
            muxer.start()

            trackIndexMap.keys.forEach { sourceTrack ->
                extractor.selectTrack(sourceTrack)
            }

            while (true) {
                buffer.clear()
                val sampleSize = extractor.readSampleData(buffer, 0)
                if (sampleSize < 0) {
                    break
                }
                // Samples whose track has no mapping are not written but are still advanced past.
                val outputTrack = trackIndexMap[extractor.sampleTrackIndex]
                if (outputTrack != null) {
                    bufferInfo.set(
                        0,
                        sampleSize,
                        extractor.sampleTime,
                        extractor.sampleFlags
                    )
                    muxer.writeSampleData(outputTrack, buffer, bufferInfo)
                }
                extractor.advance()
            }
        } finally {
            // stop and release are guarded separately so a muxer failure still lets the extractor
            // be released.
            try {
                muxer?.stop()
            } catch (ignored: Exception) {
            }
            try {
                muxer?.release()
            } catch (ignored: Exception) {
            }
            extractor.release()
        }
    }

    /**
     * clip.mp4 gives clip_broken_backup.mp4, then clip_broken_backup_1.mp4, _2 and so on,
     * whichever is free first.
     */
    private fun buildBackupFile(source: File): File {
        var index = 0
        while (true) {
            val suffix = if (index == 0) "" else "_$index"
            val file = File(
                source.parentFile,
                "${source.nameWithoutExtension}_broken_backup$suffix.${source.extension}"
            )
            if (!file.exists()) {
                return file
            }
            index++
        }
    }
}
