/*
 * Ends a long click by posting the callback to the view's queue, logging the press down time next
 * to the current elapsed time, and cancelling the job held in touchJob.
 */
package com.alratia.robot.utils

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

import com.licheedev.myutils.LogPlus

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job

class LongClickFinishAction(
    val view: View,
    val event: MotionEvent,
    val touchJob: Ref.ObjectRef<Job?>,
    val callBack: ((View) -> Unit)?
) {

    fun run() {
        view.post {

            callBack?.invoke(view)
        }

        LogPlus.e("我来了 我不存货==${event.downTime}===" + SystemClock.elapsedRealtime())
        touchJob.element?.cancel()
    }
}
