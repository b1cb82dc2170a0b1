/*
 * Decides when an AVI recording should roll over to a new segment file, and names the files that
 * follow. shouldRotate splits only on a key frame, and only after at least one frame has been
 * written. It projects the file size after the next sample and a rebuilt index are added;
 * segmentFileFor keeps segment 1 at the original path.
 */
package com.alratia.easyplayer

import java.io.File

internal object AviSegmentRotationPolicy {
    private const val CHUNK_HEADER_BYTES = 8L
    private const val INDEX_HEADER_BYTES = 8L
    private const val INDEX_ENTRY_BYTES = 16L
    private const val SEGMENT_INDEX_WIDTH = 6

    fun shouldRotate(
        segmentSizeBytes: Long,
        currentFileBytes: Long,
        nextSampleBytes: Int,
        currentFrameCount: Int,
        keyFrame: Boolean,
    ): Boolean {
        if (segmentSizeBytes <= 0L || !keyFrame || currentFrameCount <= 0) {
            return false
        }
        return estimatedFinalSize(currentFileBytes, nextSampleBytes, currentFrameCount) >= segmentSizeBytes
    }

    fun segmentFileFor(outputFile: File, segmentIndex: Int): File {
        if (segmentIndex <= 1) {
            return outputFile
        }
        val parent = outputFile.parentFile ?: File(".")
        val extension = outputFile.extension.takeIf { it.isNotBlank() }?.let { ".${it}" }.orEmpty()
        // Zero-pads the index, so segment 12 of video.avi becomes video_000012.avi; a name without
        // an extension gets no dot.
        val suffix = segmentIndex.toString().padStart(SEGMENT_INDEX_WIDTH, '0')
        return File(parent, "${outputFile.nameWithoutExtension}_$suffix$extension")
    }

    /**
     * Adds an 8-byte chunk header, the sample, one pad byte if its length is odd, and an index of
     * one 16-byte entry per frame (counting the new one) plus an 8-byte header. For example, 1000
     * bytes, a 101-byte sample and 3 frames give 1000+8+101+1+72 = 1182.
     */
    private fun estimatedFinalSize(
        currentFileBytes: Long,
        nextSampleBytes: Int,
        currentFrameCount: Int,
    ): Long {
        val nextSample = nextSampleBytes.coerceAtLeast(0).toLong()
        val nextPadding = nextSample and 1L
        val indexEntryCount = currentFrameCount.coerceAtLeast(0) + 1L
        val indexBytes = INDEX_HEADER_BYTES + indexEntryCount * INDEX_ENTRY_BYTES
        return currentFileBytes.coerceAtLeast(0L) + CHUNK_HEADER_BYTES + nextSample + nextPadding + indexBytes
    }
}
