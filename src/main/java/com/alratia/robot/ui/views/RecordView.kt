/*
 * Compound view that inflates its bound record layout into itself; callers drive the label through
 * setText and the icon through recorded.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import com.alratia.R
import com.alratia.databinding.ViewRecordLayoutBinding

/**
 * 录音View
 */
class RecordView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null,
    defAttr: Int = 0) : LinearLayout(context, attr, defAttr) {

    val binding: ViewRecordLayoutBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_record_layout, this, true)


    fun setText(str:String?){
        binding.tv.text = str;
    }
    /**
     * 根据状态切换图标，状态为1时隐藏文字
     */
    fun recorded(state:Int){
        // States 0, 1 and 2 map to fixed drawables and any other value to the recording icon. Only
        // state 1 hides the label, so recorded(1) shows the record button alone.
        val resId = when (state) {
            0->R.drawable.poi_red
            1->R.drawable.btn_record
            2->R.drawable.btn_pause
            else -> R.drawable.btn_recording
        }
        binding.iconView.setImageResource(resId)
        binding.tv.visibility = if (state==1) View.GONE else View.VISIBLE
    }

}
