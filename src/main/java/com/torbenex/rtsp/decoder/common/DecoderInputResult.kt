/*
 * Outcome of offering one input frame to a decoder.
 */
package com.torbenex.rtsp.decoder.common

internal enum class DecoderInputResult {
    QUEUED,

    TRY_AGAIN,

    INVALID
}
