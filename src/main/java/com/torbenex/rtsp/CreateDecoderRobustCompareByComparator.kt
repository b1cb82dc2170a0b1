/*
 * Orders MediaCodecInfo values so hardware codecs compare as less than others, letting an
 * ascending sort list them first.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo

import java.util.Comparator

/** 解码优先使用硬件解码。 */
class CreateDecoderRobustCompareByComparator<T> : Comparator<T> {
    /**
     * Hardware maps to 0 and anything else to 1, so two codecs of the same kind tie at 0.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        if (CodecSelectionPolicy.isHardwareCodec(a as MediaCodecInfo)) 0 else 1,
        if (CodecSelectionPolicy.isHardwareCodec(b as MediaCodecInfo)) 0 else 1
    )
}
