/*
 * Categories of decoder failure across the initialisation, output and release stages.
 */
package com.torbenex.rtsp

enum class DecoderFailureType {
    INIT_TIMEOUT,
    INIT_ERROR,
    NO_OUTPUT,
    RELEASE_TIMEOUT,
    LIFECYCLE_FAILURE
}
