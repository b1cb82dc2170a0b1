/*
 * Shows a 20-step countdown that closes itself at zero. doAfterCreateDialog starts a TimerHelper
 * whose callback value is subtracted from 20 and shown in tvTime. When the result hits zero, the
 * timer is cancelled and the dialog dismissed. doOnDismiss also cancels the timer, so no ticks
 * arrive after an early close.
 */
package com.alratia.robot.ui.dialog

import android.view.LayoutInflater
import android.view.View
import com.alratia.databinding.DialogScreenlockBinding
import com.alratia.robot.base.BaseVbDialogFragment2
import com.alratia.uv.utils.helper.TimerHelper

class ScreenLockDialog : BaseVbDialogFragment2() {

    private var timerHelper: TimerHelper? = null;
    /**
     * Set in getRootView and read through safe calls, because timer ticks may arrive after the
     * view is gone.
     */
    private var binding: DialogScreenlockBinding? = null;

    override fun getRootView(): View {
        binding = DialogScreenlockBinding.inflate(LayoutInflater.from(activity))
        return binding!!.root
    }

    override fun doAfterCreateDialog() {
        timerHelper = TimerHelper(
            object : TimerHelper.OnTimeChangeListener{

                override fun curentTime(time: Int) {
                    binding?.root?.post {
                        // For example, a callback value of 5 shows 15; only a value of exactly 20
                        // gives 0 and reaches the dismiss branch.
                        val second = 20 - time
                        binding?.tvTime?.text = second.toString()
                        if(second == 0){
                            timerHelper?.cancelTimer()
                            this@ScreenLockDialog.dismiss()
                        }
                    }
                }

            }
        )
        timerHelper?.initTimer()
    }

    override fun doOnDismiss() {
        timerHelper?.cancelTimer()

    }
}
