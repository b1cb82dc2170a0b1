package com.torbenex.rtsp

/**
 * 推流器抽象：start 打开推流 path，pushFrame 送入编码帧，stop 停止推流。
 */
interface RtspStreamPusher {
    /**
     * May throw InterruptedException while opening the path. The annotation exposes this to Java
     * callers.
     */
    @Throws(InterruptedException::class)
    fun start(path: String)

    fun pushFrame(frame: EncodedVideoFrame)

    fun stop()
}
