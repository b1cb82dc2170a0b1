/*
 * Single-method callback, usable as a Kotlin lambda, that receives an encoded video frame with its
 * channel id.
 */
package com.torbenex.rtsp

fun interface RawStreamListener {
    /**
     * 第三方如果要拿原始码流，需要注册到这里。
     */
    fun onRawFrame(channelId: String, frame: EncodedVideoFrame)
}
