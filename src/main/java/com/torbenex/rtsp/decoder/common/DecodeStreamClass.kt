/*
 * Buckets streams by pixel-count range and frame rate, with OTHER for everything else.
 */
package com.torbenex.rtsp.decoder.common

internal enum class DecodeStreamClass {
    TWO_MP_25,
    TWO_MP_30,
    TWO_MP_60,
    FOUR_MP_25,
    OTHER
}
