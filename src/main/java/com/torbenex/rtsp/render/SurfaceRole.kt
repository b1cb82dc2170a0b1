/*
 * Kinds of binding SurfaceManager keeps a separate lease list for.
 */
package com.torbenex.rtsp.render

enum class SurfaceRole {
    PRIMARY_PREVIEW,
    GL_INPUT,
    OVERLAY,
    SHARED_PREVIEW,
    RECORDER_INPUT
}
