/*
 * Orders MediaCodecInfo entries by codec name in ascending string order, so encoders come out in a
 * fixed order.
 */
package com.torbenex.rtsp

import android.media.MediaCodecInfo

class GlWatermarkSurfaceMp4RecorderCreateEncoderSortedBy1 : Comparator<MediaCodecInfo> {
    override fun compare(left: MediaCodecInfo, right: MediaCodecInfo): Int =
        compareValues(left.name, right.name)
}
