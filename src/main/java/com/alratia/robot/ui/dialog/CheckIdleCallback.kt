/*
 * Adapts the dialog's checkIdle into a plain function value that restore can call.
 */
package com.alratia.robot.ui.dialog

class CheckIdleCallback(
    private val receiver: InspectionImportDialog,
) : () -> Unit {
    override fun invoke() {
        receiver.checkIdle()
    }
}
