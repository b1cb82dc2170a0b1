/*
 * Holds the NAL analysis of one encoded frame and renders a short type:size summary of its first
 * NALs.
 */
package com.torbenex.rtsp

data class EncodedFrameNalInfo(
    val nals: List<NalUtil.Nal>,
    val types: List<Int>,
    val hasSps: Boolean,
    val hasPps: Boolean,
    val hasVps: Boolean,
    val hasAud: Boolean,
    val hasKeyFrame: Boolean,
    val hasVideoSlice: Boolean,
    val onlyParameterSetsOrAud: Boolean,
    val safeNonReferenceAccessUnit: Boolean
) {
    fun summary(limit: Int = 8): String {
        if (nals.isEmpty()) return "none"
        // Assumes types lines up index for index with nals; with ten NALs and limit 8, eight pairs
        // print, then ",...".
        val itemSummary = nals.take(limit).mapIndexed { index, nal ->
            "${types[index]}:${nal.size}"
        }.joinToString(",")
        return if (nals.size > limit) "[$itemSummary,...]" else "[$itemSummary]"
    }
}
