/*
 * Provides the view for the toast library through IToastStyle. It inflates the toast layout and
 * sets the icon image and tint according to type, hiding the icon for NORMAL or any unknown value,
 * and the toast is shown centered.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.alratia.R
import com.alratia.databinding.ToastSuccessBinding
import com.hjq.toast.config.IToastStyle

class MyCustomToastStyle(val type: Int = 0) : IToastStyle<View> {
    override fun createView(context: Context): View {
        val binding = ToastSuccessBinding.inflate(LayoutInflater.from(context), null, false)
        // The type is fixed for each instance, so each icon style needs its own style object.
        when(type){
            SUCCESS->{
                binding.iconImg.setImageResource(R.drawable.img_tick)
                binding.iconImg.setColorFilter(Color.GREEN)
            }
            WARNING->{
                binding.iconImg.setImageResource(R.drawable.icon_warning)
                binding.iconImg.setColorFilter(Color.YELLOW)
            }
            ERROR ->{
                binding.iconImg.setImageResource(R.drawable.img_cancel)
                binding.iconImg.setColorFilter(Color.RED)
            }
            else -> binding.iconImg.visibility = View.GONE
        }
        return binding.root
    }

    override fun getGravity(): Int = Gravity.CENTER

    companion object {
        const val NORMAL: Int = 0
        const val SUCCESS: Int = 1
        const val WARNING: Int = 2
        const val ERROR: Int = 3
    }
}
