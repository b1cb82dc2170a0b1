/*
 * Turns PTZ button codes into camera commands on the crawler controller. Callers emit Int codes
 * into ptzCtrType, and ptzEvent collects them in viewModelScope. Each code is mapped to an action,
 * then a no-action command is sent, then after 500 ms the mapped action. Codes emitted before
 * ptzEvent subscribes are lost because replay is 0.
 */
package com.alratia.robot.ui.fragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.robot.ui.helper.SwitchPageLiveData
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class QMenuFunctionsViewModel : ViewModel() {

    //球形相机的控制事件
    val ptzCtrType: MutableSharedFlow<Int> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /*球形相机控制事件*/
    var ptzJob: Job? = null

    //页面切换
    val switchPaged = SwitchPageLiveData.get()

    /**
     * ptz控制
     */
    fun ptzEvent() {
        ptzJob = ptzCtrType
            .conflate()
            .map {
                // Button type -> PTZ action code; -1 means no action is sent
                when (it) {
                    0 -> ControlArgs.ptz_setLeft360BackStart
                    1 -> ControlArgs.ptz_setRight360BackStart
                    2 -> ControlArgs.ptz_setLeft360BackZero
                    3 -> ControlArgs.ptz_setRight360BackZero

                    4 -> {
                        // Speed 10 is set here, during mapping, before that event's no-action
                        // command is sent.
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

                    // These codes send nothing at all, not even the no-action command, so any
                    // current motion keeps going.
                    8,
                    9,
                    10 -> -1

                    else -> ControlArgs.ptz_Reset
                }
            }
            .onEach {
                if (it == -1) return@onEach
                val is360Speed = HmxAbroadSharepreferenceUtil.is360SpeedAction(it)
                if (is360Speed) {
                    AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_NoAction, 1.0f)
                } else {
                    AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_NoAction)
                }
                delay(500)
                if (is360Speed) {
                    val ptz360Speed = HmxAbroadSharepreferenceUtil.getMotionSpeedPercent(HmxAbroadSharepreferenceUtil.MotionSpeed.MACRO_360)
                    // Integer division: a stored 360 percent of 55 gives speed 5, and anything
                    // below 10 gives 0.
                    AllCrawlerControlHelper.getInstance().setPtzSpeed(ptz360Speed / 10)
                    AllCrawlerControlHelper.getInstance().setPtzAction(it, 1.0f)
                } else {
                    AllCrawlerControlHelper.getInstance().setPtzAction(it)
                }
            }
            .launchIn(viewModelScope)
    }
}
