/*
 * Producer body for a channel: sends the press down time once, blocking if the channel is full,
 * and then suspends until the channel closes, logging on close.
 */
package com.alratia.robot.utils

import android.view.MotionEvent

import com.licheedev.myutils.LogPlus

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking

class LongClickTimerProducer(val event: MotionEvent) {


    suspend fun produce(scope: ProducerScope<Long>) {

        scope.trySendBlocking(event.downTime)

        scope.awaitClose {
            LogPlus.e("计时关闭")
        }
    }
}
