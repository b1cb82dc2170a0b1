package com.torbenex.rtsp

/**
 * Notified when the video source of a channel is interrupted.
 */
interface SourceInterruptionListener {
    /**
     * Receives the affected channel's id and a free-text reason.
     */
    fun onSourceInterrupted(channelId: String, reason: String)
}
