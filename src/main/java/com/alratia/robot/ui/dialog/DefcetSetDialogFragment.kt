/*
 * Defect settings dialog with no behaviour of its own. The binding base class inflates
 * dialog_defect_set_layout, and once the view exists, adjustSize(1f, 0.4F) resizes the dialog
 * after the base class's onViewCreated has run.
 */
package com.alratia.robot.ui.dialog

import android.os.Bundle
import android.view.View
import com.alratia.R
import com.alratia.databinding.DialogDefectSetLayoutBinding
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.utils.adjustSize

class DefcetSetDialogFragment : BaseBindingDialogFragment<DialogDefectSetLayoutBinding>() {
    companion object {
        fun newInstance() = DefcetSetDialogFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustSize(1f, 0.4F)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_defect_set_layout
    }
}
