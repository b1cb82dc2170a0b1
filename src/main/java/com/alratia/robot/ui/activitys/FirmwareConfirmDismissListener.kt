/*
 * Treats any dismissal of the dialog as a refusal. It cancels a running countdown job and answers
 * the waiting coroutine with false.
 */
package com.alratia.robot.ui.activitys

import android.content.DialogInterface
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

class FirmwareConfirmDismissListener(
    private val countdown: Ref.ObjectRef<Job?>,
    private val continuation: CancellableContinuation<Boolean>,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        countdown.element?.cancel()
        // Skipped if the wait already ended, for example after a confirm resumed it with true.
        if (continuation.isActive) {
            continuation.resume(false)
        }
    }
}
