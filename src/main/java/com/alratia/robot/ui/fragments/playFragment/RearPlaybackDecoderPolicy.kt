package com.alratia.robot.ui.fragments.playFragment

object RearPlaybackDecoderPolicy {

    fun useHardwareDecoding(
        isTorbeNex: Boolean,
        requestedHardwareDecoding: Boolean
    ): Boolean {
        // Hardware decoding is always off for the Garnelio player, whatever was requested.
        if (isTorbeNex) {
            return false
        }
        return requestedHardwareDecoding
    }
}
