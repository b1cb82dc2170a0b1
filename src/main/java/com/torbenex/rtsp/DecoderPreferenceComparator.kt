/*
 * Orders codec infos by CodecSelectionPolicy.decoderPreferenceRank of their names, ascending, so
 * the lower rank sorts first.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo
import java.util.Comparator

internal class DecoderPreferenceComparator : Comparator<MediaCodecInfo> {
    override fun compare(left: MediaCodecInfo, right: MediaCodecInfo): Int =
        compareValues(
            CodecSelectionPolicy.decoderPreferenceRank(left.name),
            CodecSelectionPolicy.decoderPreferenceRank(right.name)
        )
}
