/*
 * Ranks codecs so that hardware codecs sort ahead of software ones.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo

import java.util.Comparator

// Orders hardware codecs before software ones.
internal class DecoderRobustCompareBy : Comparator<MediaCodecInfo> {
    override fun compare(left: MediaCodecInfo, right: MediaCodecInfo): Int {
        // Hardware maps to 0 and software to 1, so two codecs of the same kind compare equal.
        return compareValues((if (CodecSelectionPolicy.isHardwareCodec(left)) 0 else 1), (if (CodecSelectionPolicy.isHardwareCodec(right)) 0 else 1))
    }
}
