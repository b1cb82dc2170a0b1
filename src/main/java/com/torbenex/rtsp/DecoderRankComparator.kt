/*
 * Sorts codec infos in ascending order of the rank CodecSelectionPolicy assigns to each codec
 * name.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo
import java.util.Comparator
import kotlin.comparisons.compareValues

class DecoderRankComparator : Comparator<MediaCodecInfo> {
    override fun compare(a: MediaCodecInfo, b: MediaCodecInfo): Int {
        // Equal ranks return 0, leaving ties unresolved.
        return compareValues(CodecSelectionPolicy.decoderPreferenceRank(a.name),
            CodecSelectionPolicy.decoderPreferenceRank(b.name))
    }
}
