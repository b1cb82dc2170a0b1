/*
 * Outcome of offering one encoded frame to a decoder.
 */
package com.torbenex.rtsp.decoder

enum class DecoderQueueResult {
    QUEUED,
    RETRY_LATER,
    DROPPED,
}
