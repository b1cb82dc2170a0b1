/*
 * Forwards every call to the wrapped Media3 player, but rebuilds each reported state without the
 * command for setting track selection parameters. Controls that check available commands therefore
 * hide track settings.
 */
package com.alratia.robot.ui.player

import androidx.media3.common.ForwardingSimpleBasePlayer
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer

class SpeedOnlySettingsPlayer(player: Player) : ForwardingSimpleBasePlayer(player) {
    override fun getState(): SimpleBasePlayer.State {
        val state = super.getState()
        val commands =
            state.availableCommands.buildUpon().remove(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)
                .build()
        return state.buildUpon().setAvailableCommands(commands).build()
    }
}
