/*
 * Recovery actions, ordered from lightest (surface rebind) to heaviest (full rebuild).
 */
package com.torbenex.rtsp.core

enum class RecoveryLevel {
    LEVEL_1_SURFACE_REBIND,
    LEVEL_2_DECODER_FLUSH,
    LEVEL_3_DECODER_RESTART,
    LEVEL_4_FULL_REBUILD
}
