/*
 * Copies the auto/manual choice from the focus control popup into the global
 * Constants.mIsFocuseAutoModel flag.
 */
package com.alratia.robot.ui.activitys.mainLifecycle

import com.alratia.robot.common.Constants
import com.alratia.robot.ui.view.PpwFocusControl

internal class LifecycleForControlFocusListener : PpwFocusControl.onFocusControlListener {
    override fun onFocusControl(isAuto: Boolean) {
        Constants.mIsFocuseAutoModel=isAuto
    }
}
