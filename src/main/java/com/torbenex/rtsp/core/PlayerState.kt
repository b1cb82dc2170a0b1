/*
 * Lifecycle states for the player, from idle through running, recovering and stopping.
 */
package com.torbenex.rtsp.core

enum class PlayerState {
    IDLE,
    STARTING,
    RUNNING,
    RECOVERING,
    STOPPING,
    STOPPED,
    ERROR,
}
