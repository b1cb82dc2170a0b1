/*
 * Orders codec infos by name alone, using plain case-sensitive ascending string comparison.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo
import java.util.Comparator
import kotlin.comparisons.compareValues

class EncoderNameComparator : Comparator<MediaCodecInfo> {
    override fun compare(a: MediaCodecInfo, b: MediaCodecInfo): Int {
        return compareValues(a.name, b.name)
    }
}
