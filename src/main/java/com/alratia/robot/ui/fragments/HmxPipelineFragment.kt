/*
 * Hosts the pipeline screen in a Compose view and wires it to a LifecyclePipelineUi controller,
 * which observes the view lifecycle and receives every Compose action except dismissal. After the
 * layout is set, the model loads pipelines; each refreshed section list has the project's current
 * section marked selected and is then pushed into the controller's adapter. Dismissing saves the
 * current pipeline, clears the current section and pops the back stack, unless that section's name
 * is empty, which first requires user confirmation.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.alratia.R
import com.alratia.databinding.FragmentPipelineHmxBinding
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.compose.HmxPipelineActions
import com.alratia.robot.ui.compose.HmxPipelineLayout
import com.alratia.robot.ui.compose.setHmxContent
import com.alratia.robot.ui.dialog.RemindYesOrNoDialog
import com.alratia.robot.ui.fragments.fmLifecycle.LifecyclePipelineUi
import com.alratia.robot.ui.fragments.section.LocalSectionViewModel
import com.alratia.robot.utils.dismissSoftKeyboard
import com.alratia.robot.utils.toResStr
import kotlinx.coroutines.Job

class HmxPipelineFragment : BaseBindingFragment<FragmentPipelineHmxBinding>() {

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentPipelineHmxBinding =
        { inflater, parent, attach -> FragmentPipelineHmxBinding.inflate(inflater, parent, attach) }

    companion object {

        /**
         * The project travels in the fragment arguments under the key "PROJECT"; bundleOf only
         * accepts values a Bundle can hold.
         */
        fun newInstance(pro: Project): HmxPipelineFragment = HmxPipelineFragment().apply {
            arguments = bundleOf("PROJECT" to pro)
        }
    }

    val model by viewModels<HmxPipelineViewModel>()
    private val detailsModel by viewModels<LocalSectionViewModel>()
    /**
     * Nullable so onDestroyView can drop the controller; later calls go through safe calls.
     */
    private var lifecyclePipelineUi: LifecyclePipelineUi? = null
    /**
     * Cancelled in onDestroyView so a running switch does not outlive the view.
     */
    var projectSwitchJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bind = requireNotNull(binding)
        val controller = LifecyclePipelineUi(requireContext(), bind, childFragmentManager, model)
        lifecyclePipelineUi = controller
        // observing
        viewLifecycleOwner.lifecycle.addObserver(controller)

        bind.composeView.setHmxContent {
            HmxPipelineLayout(
                model = model,
                detailsModel = detailsModel,
                actions = HmxPipelineActions(
                    onSectionClick = controller::onSectionClick,
                    onSectionChecked = controller::onSectionChecked,
                    onDismiss = ::onDismissClick,
                    onOpen = controller::onOpenClick,
                    onAdd = controller::onAddClick,
                    onDelete = controller::onDeleteClick,
                    onSave = controller::saveCurrentPipeline
                )
            )
        }

        model.loadPipelines()

        // Mark the project's current section as selected in the refreshed list
        model.sectionList.observe(viewLifecycleOwner) { secs ->
            val cur = model.projectInfo.value?.currSection
            // A non-positive sid counts as no id, so only the same instance matches: with sid 0
            // only cur itself is selected, with sid 5 any section whose sid is 5 is selected.
            val sid = cur?.sid?.takeIf { it > 0 }
            // Every flag is rewritten, so a section selected in an earlier list is cleared.
            secs.forEach {
                it.selected.set(it === cur || (sid != null && it.sid == sid))
            }
            controller.pipelineAdapter.setNewData(secs)
        }

        seOnClick()
    }

    fun seOnClick() {
    }

    private fun onDismissClick() {
        if (lifecyclePipelineUi?.isOpening() == true) {
            // Ignore dismissal while a pipeline is being opened
            return
        }
        val im = model.projectInfo.value?.currSection
        when {
            // A null or empty name stops the normal path: only confirming the dialog clears the
            // section and leaves, without saving.
            im != null && im.sectionName.get().isNullOrEmpty() -> {
                RemindYesOrNoDialog
                    .getInstance(
                        toResStr(R.string.aaatip),
                        getString(R.string.aaainform_incomplete_cannot_saved)
                    )
                    .setOnCancelSureListenerDsl {
                        actionSure {
                            model.projectInfo.value?.currSection = null
                            findNavController().popBackStack()
                        }
                    }
                    .show(childFragmentManager)
                // Returning here leaves the screen open until the user answers the dialog.
                return
            }
        }
        lifecyclePipelineUi?.saveCurrentPipeline(true)
        model.projectInfo.value?.currSection = null
        findNavController().popBackStack()
    }

    override fun onDestroyView() {
        // Runs before super so the root view still exists when the keyboard is dismissed.
        binding?.root?.also { it.dismissSoftKeyboard() }
        projectSwitchJob?.cancel()
        lifecyclePipelineUi = null
        super.onDestroyView()
    }
}
