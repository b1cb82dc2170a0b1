/*
 * Keeps one process-wide LiveData whose MessageAlarmCountInfo tracks six alarm flags and how many
 * of them are raised. A setter returns early when its flag already has the requested value.
 * Otherwise it writes the flag on the shared object, recounts through messageCaculate and then
 * posts that same object, so the count is current before observers see it. The recount also tells
 * the cable screen helper whether any alarm is raised. Setters read instance directly, so they
 * store nothing until getInstance has created the holder.
 */
package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

import com.alratia.T100.control.protocolForDrc300CableScreen.Drc300CableScreenControlHelper

/**
 * 定义消息提醒数据LiveData
 */
class MessageAlarmCountLiveData private constructor() :
    MutableLiveData<MessageAlarmCountInfo>(MessageAlarmCountInfo()) {
    companion object {
        @Volatile
        private var instance: MessageAlarmCountLiveData? = null
        fun getInstance(): MessageAlarmCountLiveData =
            instance ?: synchronized(this) {
                instance ?: MessageAlarmCountLiveData().also {
                    instance = it
                }
            }

        /**
         * Counts each raised flag once, so with emergencyBtnAlarm and crawlerPitchAlarm true and
         * the rest false, messageNum is 2. messangeNum is overwritten with that total rather than
         * added to, so repeated calls do not grow it.
         */
        private fun messageCaculate(){
            var messageNum=0
            if (instance!=null&&instance!!.value!=null&&instance!!.value!!.emergencyBtnAlarm){
                messageNum++
            }
            if (instance!=null&&instance!!.value!=null&&instance!!.value!!.crawlerPitchAlarm){
                messageNum++
            }
            if (instance!=null&&instance!!.value!=null&&instance!!.value!!.crawlerRollAlarm){
                messageNum++
            }
            if (instance!=null&&instance!!.value!=null&&instance!!.value!!.crawlerGasPresureAlarm){
                messageNum++
            }
            if (instance!=null&&instance!!.value!=null&&instance!!.value!!.ptzGasPresureAlarm){
                messageNum++
            }
            if (instance!=null&&instance!!.value!=null&&instance!!.value!!.registerAlarm){
              messageNum++
            }
            if (instance!=null&&instance!!.value!=null){
                instance!!.value!!.messangeNum=messageNum
            }
            //发送给线缆屏是否有报警消息
            if (messageNum>0){
                // This is sent on every recount, and callers recount only after a flag changed.
                // The cable screen therefore hears about each change; for example, the last alarm
                // clearing drops the count to 0 and sends false.
                Drc300CableScreenControlHelper.getInstance().sendHasAlarmMessage(true)
            }else{
                Drc300CableScreenControlHelper.getInstance().sendHasAlarmMessage(false)
            }
        }

        /**
         * 设置爬壁机倾斜报警
         */
        fun setCrawlerPitchAlarm(alarm: Boolean) {
            // Skipping an unchanged flag avoids a recount, a cable screen message and a post that
            // would carry nothing new.
            if (instance!=null){
                if (instance!!.value!=null){
                    if ( instance!!.value!!.crawlerPitchAlarm==alarm){
                        return
                    }
                }
            }
            if (instance!=null){
                if (instance!!.value!=null){
                    instance!!.value!!.crawlerPitchAlarm=alarm
                }
            }
            //消息计算
            messageCaculate()
            // Posting comes after messageCaculate, so observers receive the updated messangeNum
            // together with the flag.
            if (instance!=null){
                instance!!.postValue(instance!!.value)
            }
        }

        /**
         * 设置爬壁机横滚报警
         */
        fun setCrawlerRollAlarm(alarm: Boolean) {
            if (instance!=null){
                if (instance!!.value!=null){
                    if ( instance!!.value!!.crawlerRollAlarm==alarm){
                        return
                    }
                }
            }
            if (instance!=null){
                if (instance!!.value!=null){
                    instance!!.value!!.crawlerRollAlarm=alarm
                }
            }
            //消息计算
            messageCaculate()
            if (instance!=null){
                instance!!.postValue(instance!!.value)
            }
        }

        /**
         * 设置急停报警
         */
        fun setCrawlerEmergencyAlarm(alarm: Boolean) {
            if (instance!=null){
                if (instance!!.value!=null){
                    if ( instance!!.value!!.emergencyBtnAlarm==alarm){
                        return
                    }
                }
            }
            if (instance!=null){
                if (instance!!.value!=null){
                    instance!!.value!!.emergencyBtnAlarm=alarm
                }
            }
            //消息计算
            messageCaculate()
            if (instance!=null){
                instance!!.postValue(instance!!.value)
            }
        }

        /**
         * mt760爬壁机气压异常报警
         */
        fun setCrawlerPressure(alarm: Boolean) {
            // Passes the current ptz flag through unchanged, so only the crawler flag can differ;
            // a missing value counts as false.
            setPressureAlarms(
                crawlerAlarm = alarm,
                ptzAlarm = instance?.value?.ptzGasPresureAlarm == true
            )
        }

        /**
         * 设置腾龙爬壁机云台气压异常报警
         */
        fun setPtzPressureAlarm(alarm: Boolean) {
            // Mirror of setCrawlerPressure: keeps the crawler flag as it is and changes only the
            // ptz flag.
            setPressureAlarms(
                crawlerAlarm = instance?.value?.crawlerGasPresureAlarm == true,
                ptzAlarm = alarm
            )
        }

        /**
         * Sets both pressure flags together and compares them as a pair, so one recount and one
         * post cover a change to either or both. For example, with ptz already true,
         * setCrawlerPressure(true) arrives here with (true, true) and only the crawler flag
         * changes. Unlike the other setters, it returns before recounting when the holder or its
         * value is missing.
         */
        fun setPressureAlarms(crawlerAlarm: Boolean, ptzAlarm: Boolean) {
            val livedata = instance ?: return
            val value = livedata.value ?: return
            if (value.crawlerGasPresureAlarm == crawlerAlarm && value.ptzGasPresureAlarm == ptzAlarm) {
                return
            }
            value.crawlerGasPresureAlarm = crawlerAlarm
            value.ptzGasPresureAlarm = ptzAlarm
            //消息计算
            messageCaculate()
            livedata.postValue(value)
        }

        /**
         * Follows the same early return, write, recount and post sequence as the tilt setters,
         * applied to registerAlarm.
         */
        fun setRegisterAlarm(alarm: Boolean) {
            if (instance!=null){
                if (instance!!.value!=null){
                    if ( instance!!.value!!.registerAlarm==alarm){
                        return
                    }
                }
            }
            if (instance!=null){
                if (instance!!.value!=null){
                    instance!!.value!!.registerAlarm=alarm
                }
            }
            //消息计算
            messageCaculate()
            if (instance!=null){
                instance!!.postValue(instance!!.value)
            }
        }
    }
}
