/*
 * Hides the soft keyboard from any view: it clears focus in the window, hides the IME through the
 * root view's insets controller, then asks InputMethodManager to hide input for a window token.
 */
package com.alratia.robot.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 隐藏输入法时同时使用两种方式：
 * 1. 根 View 的 WindowInsetsController 隐藏 IME。
 * 2. InputMethodManager 按窗口 token 隐藏软键盘。
 */
fun View.dismissSoftKeyboard() {
    val rootView = this.rootView
    val focusedView = rootView.findFocus()
    focusedView?.clearFocus()
    this.clearFocus()

    val insetsController = ViewCompat.getWindowInsetsController(rootView)
    insetsController?.hide(WindowInsetsCompat.Type.ime())

    // Prefers the focused view's token, then the receiver's, then the root's; with no token only
    // the insets path runs.
    val windowToken = focusedView?.windowToken
        ?: this.windowToken
        ?: rootView.windowToken
    val inputMethodManager = context.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as? InputMethodManager
    if (windowToken != null) {
        inputMethodManager?.hideSoftInputFromWindow(
            windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }
}
