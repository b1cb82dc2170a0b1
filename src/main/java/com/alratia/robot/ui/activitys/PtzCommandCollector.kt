/*
 * Turns raw UI codes into controller pan-tilt action constants and emits them downstream. Codes 0
 * to 3 pick the 360 back-start and back-zero moves. Codes 4 to 7 set the pan-tilt speed to 10 and
 * then pick a direction. Codes 8 to 10 go to the view model's picMeasureLivedata and become -1.
 * Any other code, null included, becomes the reset action.
 */
package com.alratia.robot.ui.activitys

import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs

import kotlinx.coroutines.flow.FlowCollector

class PtzCommandCollector(
    private val downstream: FlowCollector<Int>,
    private val viewModel: HmxMainViewModel
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A non-null value that is not an Int throws ClassCastException here, while null falls
        // through to the reset branch.
        val action = value as Int?
        val targetPtz = when (action) {
            0 -> ControlArgs.ptz_setLeft360BackStart
            1 -> ControlArgs.ptz_setRight360BackStart
            2 -> ControlArgs.ptz_setLeft360BackZero
            3 -> ControlArgs.ptz_setRight360BackZero
            4 -> {
                // The speed is set straight away, while mapping, before the action is emitted
                // downstream.
                AllCrawlerControlHelper.getInstance().setPtzSpeed(10)
                ControlArgs.ptz_SetTop
            }

            5 -> {
                AllCrawlerControlHelper.getInstance().setPtzSpeed(10)
                ControlArgs.ptz_setDown
            }

            6 -> {
                AllCrawlerControlHelper.getInstance().setPtzSpeed(10)
                ControlArgs.ptz_SetLeft
            }

            7 -> {
                AllCrawlerControlHelper.getInstance().setPtzSpeed(10)
                ControlArgs.ptz_setRight
            }

            8, 9, 10 -> {
                // postValue delivers the code to observers on the main thread later, so this
                // collector need not run there.
                viewModel.picMeasureLivedata.postValue(action)
                -1
            }

            else -> ControlArgs.ptz_Reset
        }
        // -1 is passed on as well; the consumer ignores it
        downstream.emit(targetPtz)
    }
}
