/*
 * Joystick motion and key events go to a JoystickHelper, created once the content view is set, and
 * the back key is swallowed.
 */
package com.alratia.robot.ui.activitys

import android.view.KeyEvent
import android.view.MotionEvent
import com.alratia.robot.base.BaseActivity
import com.alratia.robot.utils.JoystickHelper

abstract class HmxBaseActivity : BaseActivity() {
    private var joystickHelper: JoystickHelper? = null

    override fun dispatchGenericMotionEvent(ev: MotionEvent?): Boolean {
        joystickHelper?.dispatchGenericMotionEvent(ev)
        // Every generic motion event counts as consumed, even before the helper exists, so none
        // reach the views.
        return true
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The helper sees keys first; unhandled keys other than back get normal dispatch.
        return if (!(joystickHelper?.dispatchKeyEvent(event) == true)) {
            //屏蔽返回键
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                true
            } else {
                super.dispatchKeyEvent(event)
            }
        } else {
            true
        }
    }

    override fun doAfterContentView() {
        super.doAfterContentView()
        joystickHelper = JoystickHelper()
    }
}
