/*
 * Counts taps to unlock a debug mode, but only while adding is enabled. Each addData call adds one
 * to the counter and calls debugOpen on every tap once the count reaches okNum. Each tap also
 * reschedules a reset 2000 ms later, so taps must come within two seconds of each other.
 */
package com.alratia.T100.util

import android.view.View

class DebugModelUtil(listener: OnDebugModelListener, okNum: Int) {
    private var mListener: OnDebugModelListener? = null
    private var mOkNum = 0
    private var mNum = 0
    private var mCanAdd = false
    private var mZeroRunn = Runnable {
        mNum = 0
    }

    init {
        mOkNum = okNum
        mListener = listener
    }

    fun setAddAble(canAdd: Boolean) {
        mCanAdd = canAdd
    }

    fun addData(view: View?){
        view?.removeCallbacks(mZeroRunn)
        if(mCanAdd){
            if(mCanAdd) {
                mNum++
                if(mNum >= mOkNum) {
                    mListener?.debugOpen()
                }
            }
            view?.postDelayed(mZeroRunn, 2000)
        }
    }

    interface OnDebugModelListener {
        fun debugOpen()
    }
}
