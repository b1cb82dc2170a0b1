/*
 * The decoder choice a user requests, which adds AUTO to the two engines.
 */
package com.torbenex.rtsp

enum class DecoderMode { AUTO, HARDWARE, FFMPEG }
