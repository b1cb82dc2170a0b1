/*
 * Returns the non-empty regular files that make up one recording: the base file first, then
 * siblings named <base>_<six digits> with the same extension, in numeric order. Missing, empty or
 * non-file entries are skipped wherever they fall.
 */
package com.alratia.robot.utils.storage

import java.io.File

object RecordingSegmentFileFinder {
    fun findCommittedSegments(baseFile: File): List<File> {
        val parentDir = baseFile.parentFile ?: return committedBaseFile(baseFile)
        // Empty when the base has no extension, so segment names must end right after the digits;
        // with IGNORE_CASE, base rec.mp4 also matches REC_000003.MP4.
        val extension =
            baseFile.extension.takeIf { it.isNotBlank() }
                ?.let { "\\." + Regex.escape(it) }
                .orEmpty()
        val segmentPattern =
            Regex(
                pattern = "^${Regex.escape(baseFile.nameWithoutExtension)}_([0-9]{6})$extension$",
                option = RegexOption.IGNORE_CASE,
            )

        // Numbered segments start at index 2; the base file itself is the first segment.
        val segments =
            parentDir.listFiles()
                ?.asSequence()
                ?.filter(::isCommittedFile)
                ?.mapNotNull { file ->
                    val index =
                        segmentPattern
                            .matchEntire(file.name)
                            ?.groupValues
                            ?.getOrNull(1)
                            ?.toIntOrNull()
                            ?.takeIf { it > 1 }
                    // Keeping the parsed index makes the sort numeric, so rec_000010 follows
                    // rec_000009.
                    index?.let { it to file }
                }?.sortedBy { it.first }
                ?.map { it.second }
                ?.toList()
                .orEmpty()

        // If the base is missing or empty, the numbered segments are still returned without it.
        return committedBaseFile(baseFile) + segments
    }

    private fun committedBaseFile(baseFile: File): List<File> =
        if (isCommittedFile(baseFile)) {
            listOf(baseFile)
        } else {
            emptyList()
        }

    private fun isCommittedFile(file: File): Boolean = file.isFile && file.length() > 0L
}
