/*
 * Binds one defect code's edit form to a fragment-scoped DefectConfigurViewModel. The form's
 * starting value comes from the "item" argument. On save it waits for the model's callback, then
 * publishes the saved code as a fragment result and pops the back stack.
 */
package com.alratia.robot.ui.fragments.defectConfigur

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.alratia.databinding.FragmentDefectConfigurDialogBinding
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.ui.base.BaseBindingFragment

/**
 * The defectConfigurFragment destination: edits one defect code's description and its steps
 * (screenshot, clock position, free text) and hands the saved code back to the list as "MODIFY".
 */
class DefectConfigurFragment : BaseBindingFragment<FragmentDefectConfigurDialogBinding>() {
    private val model: DefectConfigurViewModel by viewModels()
    override fun bindingInflate(): (android.view.LayoutInflater, android.view.ViewGroup?, Boolean) -> FragmentDefectConfigurDialogBinding = FragmentDefectConfigurDialogBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.model = model
        // The argument is read only while the model is empty, so when the view is recreated the
        // edits held in the view model are kept rather than reset.
        if (model.info.value == null) {
            model.info.value = requireArguments().getParcelable<ReportStandardCodeInfo>("item")
        }
        binding.btnSave.setOnClickListener {
            model.saveCodeInfo {
                // This runs only inside the save callback, so the bundle carries the value as the
                // model saved it, and popping the back stack comes after the result is set.
                setFragmentResult("MODIFY", bundleOf("codeInfo" to model.info.value))
                findNavController().popBackStack()
            }
        }
    }
}
