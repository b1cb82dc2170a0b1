/*
 * Detects the soft keyboard by comparing the root view's height with its visible window frame on
 * every global layout. It reports to the listener only when the open or closed state flips. clear
 * detaches the layout listener and should be called before the view is discarded.
 */
package com.alratia.robot.helper

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * 负责监听键盘弹出状态的辅助类
 */
class KeyboardVisibilityHelper(private val rootView: View) {

    interface OnKeyboardVisibilityListener {
        fun onVisibilityChanged(visible: Boolean, keyboardHeight: Int)
    }

    private var isKeyboardVisible = false
    private var keyboardHeight = 0
    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * 设置键盘监听器
     */
    fun setKeyboardListener(listener: OnKeyboardVisibilityListener) {
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootView.rootView.height
            val keypadHeight = screenHeight - r.bottom
            // With a root height of 2000 and a visible bottom of 1200, the gap is 800, which is
            // more than 300 (15%), so the keyboard counts as open.
            val isOpen = keypadHeight > screenHeight * 0.15
            
            // Comparing against the last state keeps repeated layout passes from firing duplicate
            // callbacks.
            if (isOpen != isKeyboardVisible) {
                isKeyboardVisible = isOpen
                keyboardHeight = keypadHeight
                listener.onVisibilityChanged(isOpen, keypadHeight)
            }
        }
        
        onGlobalLayoutListener = layoutListener
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * 清理监听器
     */
    fun clear() {
        onGlobalLayoutListener?.let {
            // Removing from a dead ViewTreeObserver throws IllegalStateException, hence the
            // isAlive check.
            if (rootView.viewTreeObserver.isAlive) {
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(it)
            }
        }
        onGlobalLayoutListener = null
    }
}
