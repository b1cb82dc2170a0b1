/*
 * Row view that inflates its bound layout into itself and, at construction, fills it from XML
 * attributes: up to four label strings plus whether the bottom line shows.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.alratia.R
import com.alratia.databinding.ReportItemViewLayoutBinding

class ReportItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attach set to true, so the layout's views become children of this FrameLayout.
     */
    val binding: ReportItemViewLayoutBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.report_item_view_layout, this, true)

    init {
        // Attributes are read by index from the ReportItemView styleable: index 0 is the
        // bottom-line flag, which defaults to false and so hides the line, and indices 1 to 4 fill
        // tv1 to tv4. A missing string keeps the layout's own text, and with no attrs every layout
        // default stays.
        attrs?.let {
            val array = context.obtainStyledAttributes(attrs, R.styleable.ReportItemView, 0, 0)
            array.getString(1)?.let {
                binding.tv1.text = it
            }
            array.getString(2)?.let {
                binding.tv2.text = it
            }
            array.getString(3)?.let {
                binding.tv3.text = it
            }
            array.getString(4)?.let {
                binding.tv4.text = it
            }
            val visibility =  if(array.getBoolean(0,false)){
                View.VISIBLE
            }else{
                View.GONE
            }
            binding.bottomline.visibility = visibility
            array.recycle()

        }
    }

}
