/*
 * Loads defect codes from DefectTypeListViewModel into a five-column grid. A tapped cell and a
 * code matched from typed input both go to one routine. That routine builds a DefectItem with the
 * project's unit setting and picks the next screen from the code's flags.
 */
package com.alratia.robot.ui.fragments.defectProcess

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.alratia.R
import com.alratia.databinding.DialogDefectSelectBinding
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.DefectItem
import com.alratia.robot.ui.adapter.NewDefectItemAdapter
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.DefectSelectDialog
import com.alratia.robot.ui.fragments.defectConfigur.DefectTypeListViewModel
import com.alratia.robot.utils.ProjectLiveData
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * First step of the defect wizard: a defect is picked from the code grid, or typed by code or
 * description, and the wizard goes on to the steps that the code asks for.
 */
class DefectSelectFragment : BaseBindingFragment<DialogDefectSelectBinding>() {

    val model: DefectTypeListViewModel by viewModels()

    val adapter: NewDefectItemAdapter by lazy { NewDefectItemAdapter() }

    override fun bindingInflate(): (
            inflater: LayoutInflater, parent: ViewGroup?, attachToRoot: Boolean
    ) -> DialogDefectSelectBinding = DialogDefectSelectBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.model = model
        model.initData()
        // Uses the same five columns and 16 px decoration as DefectSelectDialog, whose layout this
        // screen shares.
        binding.recyclerView.layoutManager = GridLayoutManager(requireActivity(), 5)
        binding.recyclerView.addItemDecoration(DefectSelectDialog.GridSpacingItemDecoration(5, 16, true))
        binding.recyclerView.adapter = adapter
        // Each emission replaces the whole list and redraws every cell.
        model.defectTypeList.observe(viewLifecycleOwner) {
            adapter.data.clear()
            adapter.data.addAll(it)
            adapter.notifyDataSetChanged()
        }
        adapter.onItemClickListener = { item, _ -> onDefectSelected(item) }
        // A typed code or description that matches an entry selects it.
        DefectCodeFlow(model.codeInfo.asFlow().debounce(1000), this)
            .filterNotNull()
            .onEach { onDefectSelected(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun onDefectSelected(info: ReportStandardCodeInfo) {
        val project = ProjectLiveData.get().value
        // The current section's unit setting wins over the project's own, and with no project at
        // all the value is 0.
        val unitSelect = project?.currSection?.unitSelect ?: project?.unitSelect ?: 0
        val defect = DefectItem(mainCode = info.description, unitSelect = unitSelect)
        // The order matters. Code "15" is checked before any flag, and inputTexted comes before
        // clocked; the picture step is the fallback. For example, a code with both inputTexted and
        // clocked set goes to the comment screen, not to the position screen.
        val directions = when {
            // Free text: the text is asked first, and becomes the defect's main code.
            info.code == "15" -> DefectSelectFragmentDirections.actionDefectSelectFragmentToInputCommentFragment(
                info.description, info, defect
            )
            // Ordinary codes that need text get the generic comment title rather than their own
            // description.
            info.inputTexted -> DefectSelectFragmentDirections.actionDefectSelectFragmentToInputCommentFragment(
                resources.getString(R.string.aaaComment), info, defect
            )
            info.clocked -> DefectSelectFragmentDirections.actionDefectSelectFragmentToDefectPositionFragment(info, defect)
            else -> DefectSelectFragmentDirections.actionDefectSelectFragmentToDefectPictureFragment(info, defect)
        }
        findNavController().navigate(directions)
    }
}
