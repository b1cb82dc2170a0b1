/*
 * Shows a help dialog that inflates its view binding in getRootView and, once the dialog is
 * created, lets the cancel button dismiss it.
 */
package com.alratia.robot.ui.dialog

import android.view.LayoutInflater
import android.view.View
import com.alratia.databinding.DialogHmxmainhelpBinding
import com.alratia.robot.base.BaseVbDialogFragment

class HmxMainHelpDialog : BaseVbDialogFragment() {
    private var bd: DialogHmxmainhelpBinding? = null

    override fun getRootView(): View {
        // bd is stored here because viewClickInit reads it, so the click listeners attach only if
        // this inflation has already run.
        bd = DialogHmxmainhelpBinding.inflate(LayoutInflater.from(activity))
        return bd?.root!!
    }

    override fun doAfterCreateDialog() {
        viewClickInit()
    }

    private fun viewClickInit() {
        bd?.img2btnCancelDialog?.setOnClickListener { dismiss() }
        bd?.tvTitleLight?.setOnClickListener {}
    }

    override fun doOnDismiss() {}
}
