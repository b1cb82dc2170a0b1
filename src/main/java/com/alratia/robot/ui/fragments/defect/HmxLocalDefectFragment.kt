/*
 * Shows the local defect screen for one section, hosting the Compose layout bound to the view
 * model, whose back action pops the navigation stack. On view creation it resolves the section
 * from the current project, reusing the in-memory current section when its sid matches the
 * argument and otherwise reading it from the project store on the IO dispatcher. A non-cancelable
 * loading dialog stays up until that finishes, after which the view model receives the section
 * with the language and loads defects. On failure it logs, shows a toast and navigates back.
 */
package com.alratia.robot.ui.fragments.defect

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.alratia.R
import com.alratia.databinding.FragmentHmxLocalDefectBinding
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.compose.LocalDefectFragmentLayout
import com.alratia.robot.ui.compose.setHmxContent
import com.alratia.robot.utils.DialogUtils
import com.alratia.robot.utils.toast
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HmxLocalDefectFragment : BaseBindingFragment<FragmentHmxLocalDefectBinding>() {

    companion object {
        fun newInstance() = HmxLocalDefectFragment()
    }

    val args: HmxLocalDefectFragmentArgs by navArgs()
    private val model: HmxLocalDefectViewModel by viewModels()
    /**
     * Holds the dialog only while a load runs, so onDestroyView can dismiss it if the view is torn
     * down first.
     */
    private var loadingDialog: Dialog? = null

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentHmxLocalDefectBinding =
        FragmentHmxLocalDefectBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.composeView.setHmxContent {
            LocalDefectFragmentLayout(
                model,
                { findNavController().popBackStack() },
            )
        }

        val currentProject = HmiUipAppConstants.currentProject
        // Reuse the project's current section only when it matches the requested one
        val currSection = currentProject?.currSection
            ?.takeIf { it.sid == args.sid }
        val dialog = DialogUtils.showLoadingDialog(
            requireContext(),
            getString(R.string.loading),
        ).apply {
            setCancelable(false)
            show()
        }
        loadingDialog = dialog

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // With no current project the let yields null, so the elvis error throws and the
                // generic catch navigates back.
                val section = currSection ?: withContext(Dispatchers.IO) {
                    currentProject?.let { ReportLibraryProjectStore.getSection(it, args.sid) }
                } ?: error("Section not found: ${args.sid}")
                model.section.value = Pair(section, args.language)
                model.loadDefect(args.language)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("HmxLocalDefectFragment", "Load section failed: ${args.sid}", e)
                R.string.aaaUnknowError.toast()
                findNavController().popBackStack()
            } finally {
                dialog.dismiss()
                // Clears the field only when it still points at this dialog, leaving any other
                // stored dialog alone.
                if (loadingDialog === dialog) {
                    loadingDialog = null
                }
            }
        }
    }

    override fun onDestroyView() {
        // Dismisses a dialog still showing because the view is destroyed mid-load.
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroyView()
    }
}
