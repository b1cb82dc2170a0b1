/*
 * Represents the outcome of a keyboard gateway call as either a typed Success value or one of
 * several failure cases, some of which carry an API version or optional detail text.
 */
package com.alratia.robot.keyboard

sealed class KeyboardGatewayResult<out T> {
    data class Success<T>(val value: T) : KeyboardGatewayResult<T>()
    data object NotInstalled : KeyboardGatewayResult<Nothing>()
    data object Unauthorized : KeyboardGatewayResult<Nothing>()
    data class Incompatible(val actualApiVersion: Int) : KeyboardGatewayResult<Nothing>()
    data class Rejected(val detail: String? = null) : KeyboardGatewayResult<Nothing>()
    data class Unavailable(val detail: String? = null) : KeyboardGatewayResult<Nothing>()
}
