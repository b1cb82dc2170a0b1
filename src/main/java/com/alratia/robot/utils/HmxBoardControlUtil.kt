/*
 * Wraps a Calnetec toolkit instance in a lazily created shared object so the app can trigger a
 * hardware shutdown. initCalnetec must run first to create the toolkit, and hardShutdown then uses
 * it. If creation was skipped or failed, hardShutdown does nothing.
 */
package com.alratia.robot.utils

import android.content.Context
import android.os.Build
import android.util.Log
import com.calnetec.toolkit.Calnetec

class HmxBoardControlUtil {

    private  var mCalnetec: Calnetec? = null

    companion object {
        private  var hmiAppUtil : HmxBoardControlUtil? = null;

        /**
         * Creates the instance on the first call and returns that same instance on every later
         * call.
         */
        fun getHmiAppUtil(): HmxBoardControlUtil {
            if(hmiAppUtil == null){
                hmiAppUtil = HmxBoardControlUtil()
            }
            return hmiAppUtil!!
        }
    }

    private  var context : Context? = null


    public fun initCalnetec(context: Context) {
        this.context = context
        // Any exception from the model check or from Calnetec.create is logged and swallowed,
        // leaving mCalnetec as it was.
        try {
            Log.e(HmxAppUtil.TAG, "initCalnetec: 开始初始化 Build.MODEL = ${Build.MODEL}", )
            // This match is case-sensitive, unlike in HmxConstant. On other models mCalnetec stays
            // null and hardShutdown does nothing.
            if (Build.MODEL.contains("rk3588",ignoreCase = false)) {
                Log.e(HmxAppUtil.TAG, "initCalnetec: 开始初始化", )
                mCalnetec = Calnetec.create(context)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hardShutdown() {
        try {
            // The model is checked again, and the safe call skips the shutdown when initCalnetec
            // has not created the toolkit.
            if (Build.MODEL.contains("rk3588",ignoreCase = false)) {
                Log.e(HmxAppUtil.TAG, "initCalnetec: 硬件关机", )
                mCalnetec?.hardShutdown()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
