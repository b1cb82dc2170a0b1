/*
 * Observer that completes a pending cable-reply wait: once the shared flag is true, it unregisters
 * both reply observers and resumes the suspended coroutine with true.
 */
package com.alratia.robot.ui.activitys

import androidx.lifecycle.Observer
import com.alratia.T100.datas.CableT1Info
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class CableReplyObserverSecond(
    private val triggered: Ref.BooleanRef,
    private val continuation: CancellableContinuation<Boolean>,
    private val activity: UpdateActivity,
    private val t1Observer: Ref.ObjectRef<Observer<CableT1Info?>?>,
    private val gatorObserver: Ref.ObjectRef<Observer<CableT1Info?>?>,
) : Observer<CableT1Info?> {
    override fun onChanged(value: CableT1Info?) {
        // Checking isActive avoids a second resume, which would throw, when another observer
        // already completed the wait.
        if (triggered.element && continuation.isActive) {
            activity.removeCableReplyObservers(
                t1Observer.element
                    ?: throw UninitializedPropertyAccessException("lateinit property t1Observer has not been initialized"),
                gatorObserver.element
                    ?: throw UninitializedPropertyAccessException("lateinit property gatorObserver has not been initialized"),
            )
            // The observers are removed before resuming, so later emissions no longer reach this
            // method.
            continuation.resume(true)
        }
    }
}
