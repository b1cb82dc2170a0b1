/*
 * Abstracts a keyboard control backend: an install check, a suspending snapshot read, and applying
 * a plan.
 */
package com.alratia.robot.keyboard

interface KeyboardControlGateway {
    fun isInstalled(): Boolean

    suspend fun readSnapshot(): KeyboardGatewayResult<KeyboardRemoteSnapshot>

    suspend fun apply(plan: KeyboardApplyPlan): KeyboardGatewayResult<Unit>
}
