/*
 * Shows a reminder whose title and content come from the Title and Content arguments that
 * getInstance puts in its bundle, and which closes on a tap on the title or outside.
 */
package com.alratia.robot.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.alratia.databinding.DialogHelpRemindBinding
import com.alratia.robot.base.BaseVbDialogFragment

/**
 * Instances should come from getInstance so the arguments are set.
 */
class HmxHelpRemindDialog constructor() : BaseVbDialogFragment() {
    private var bd: DialogHelpRemindBinding? = null

    override fun getRootView(): View {
        val inflater = LayoutInflater.from(activity)
        bd = DialogHelpRemindBinding.inflate(inflater)
        return bd!!.root
    }

    override fun doAfterCreateDialog() {
        // Missing arguments or keys leave the layout's own text in place.
        arguments?.let { bundle ->
            val title = bundle.getString("Title")
            val content = bundle.getString("Content")
            title?.let {
                bd?.tvTitleRemind?.text = it
            }
            content?.let {
                bd?.tvTitleContent?.text = it
            }

        }
        // Tapping the title closes the dialog.
        bd?.tvTitleRemind?.setOnClickListener {
            dismiss()
        }

    }

    override fun doOnDismiss() {

    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    override fun setWidthScale(): Float {
        return 0.4f
    }

    override fun setHeightScale(): Float {
        return .35f
    }

    companion object {
        /**
         * Both strings go into the arguments bundle, so the fragment gets them back after being
         * recreated.
         */
        fun getInstance(title: String, content: String): HmxHelpRemindDialog {
            val dialog = HmxHelpRemindDialog()
            val bundle = Bundle()
            bundle.putString("Title", title)
            bundle.putString("Content", content)
            dialog.arguments = bundle
            return dialog
        }
    }

}
