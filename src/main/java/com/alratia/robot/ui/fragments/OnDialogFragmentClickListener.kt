package com.alratia.robot.ui.fragments

/** The two buttons of DialogNormalFragment. */
interface OnDialogFragmentClickListener {
    fun sure()
    fun cancel()
}
