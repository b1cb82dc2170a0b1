package com.alratia.robot.ui.dialog

/**
 * Runs the given action with the shared error list.
 */
suspend fun runScanAction(action: suspend (MutableList<String>) -> Unit, errors: MutableList<String>) {
    // The action writes its messages into the caller's list rather than returning them.
    action(errors)
}
