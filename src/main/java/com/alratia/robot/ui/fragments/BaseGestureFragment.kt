/*
 * Base for fragments whose root view starts hidden and is then shifted a full screen height above
 * or below its resting place. Subclasses supply the view through getRootView, and
 * setSlideDirection has to be called before onCreateView to have any effect.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseGestureFragment : Fragment() {
    private val TAG = "BaseGestureFragment"
    /**
     * Read only once, in onCreateView; defaults to shifting from the top.
     */
    private var slideFromTop = true
    fun setSlideDirection(fromTop: Boolean) {
        slideFromTop = fromTop
    }

    protected lateinit var rootView: View

    abstract fun getRootView(inflater: LayoutInflater, container: ViewGroup?): View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = getRootView(inflater, container)

        // Kept invisible until the posted block has applied the offset, so the view is not shown
        // unshifted first.
        rootView.visibility = View.INVISIBLE
        Log.d(TAG, "onCreateView:------------ " + slideFromTop)
        // Uses the display height in pixels; for example, on a 1920-pixel screen translationY
        // becomes -1920 from the top or 1920 from the bottom.
        val screenHeight = resources.displayMetrics.heightPixels.toFloat()
        rootView.post {
            if (slideFromTop) {
                rootView.translationY = -screenHeight // 从顶部
            } else {
                rootView.translationY = screenHeight // 从底部
            }
            rootView.visibility = View.VISIBLE
        }

        return rootView
    }

}
