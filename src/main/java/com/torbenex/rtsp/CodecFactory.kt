/*
 * Creates a codec of type C from a codec name; creation may throw.
 */
package com.torbenex.rtsp

interface CodecFactory<out C> {
    @Throws(Exception::class)
    fun createByCodecName(codecName: String): C
}
