/*
 * Resolution choices for a push stream; PushStreamConfig defaults to NONE.
 */
package com.torbenex.rtsp

enum class PushResolutionStrategy {
    NONE,
    AUTO_LIMIT_TO_HARDWARE
}
