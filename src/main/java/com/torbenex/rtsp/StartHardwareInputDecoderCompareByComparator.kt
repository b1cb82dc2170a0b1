/*
 * Orders MediaCodecInfo values by the rank CodecSelectionPolicy.decoderPreferenceRank assigns
 * their names, smaller ranks comparing as less.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo

import java.util.Comparator

class StartHardwareInputDecoderCompareByComparator<T> : Comparator<T> {
    /**
     * Both arguments are cast to MediaCodecInfo, so any other type fails here with
     * ClassCastException.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        CodecSelectionPolicy.decoderPreferenceRank((a as MediaCodecInfo).name),
        CodecSelectionPolicy.decoderPreferenceRank((b as MediaCodecInfo).name)
    )
}
