/*
 * Groups a named set of queue-length and age thresholds and on/off switches for software decoding;
 * the class only holds these values and has no logic of its own.
 */
package com.torbenex.rtsp.decoder.software

internal data class SoftwareDecodePolicy(
    val name: String,
    val queueLimit: Int,
    val keepLimit: Int,
    val decodeOnlyEnabled: Boolean,
    val decodeOnlyQueueThreshold: Int,
    val decodeOnlyQueueAgeMs: Long,
    val preQueueSafeDropEnabled: Boolean,
    val safeNonReferenceDropQueueThreshold: Int,
    val safeNonReferenceDropAgeMs: Long,
    val preDecodeSafeDropAgeMs: Long,
    val referenceRecoveryAgeMs: Long,
    val referenceRecoveryQueueThreshold: Int,
    val staleRenderAgeMs: Long,
)
