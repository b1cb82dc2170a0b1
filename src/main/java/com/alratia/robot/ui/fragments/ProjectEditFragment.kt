/*
 * Hosts a Compose project-edit screen and connects its callbacks to a LifecycleProjectUi helper
 * and two view models. onViewCreated builds the helper, registers it as an observer of the view
 * lifecycle, listens for the import-finished and standard-selected fragment results, and copies
 * search keys into model.seachInfo. Importing inspections is refused during certain record states;
 * otherwise any open project is saved before the import dialog opens. Navigation to the pipeline
 * page is skipped when the view is detached or not started, and the route is chosen from the
 * current destination.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import com.alratia.R
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.databinding.FragmentPrjectEditBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.compose.ProjectEditActions
import com.alratia.robot.ui.compose.ProjectEditLayout
import com.alratia.robot.ui.compose.setHmxContent
import com.alratia.robot.ui.dialog.InspectionImportDialog
import com.alratia.robot.ui.fragments.fmLifecycle.LifecycleProjectUi
import com.alratia.robot.ui.fragments.fmLifecycle.PipelineNavigationAction
import com.alratia.robot.ui.fragments.fmLifecycle.resolvePipelineNavigationAction
import com.alratia.robot.ui.fragments.project.SimpleProjectViewModel
import com.alratia.robot.ui.helper.SearchKeyLiveData
import com.alratia.robot.utils.toast

/**
 * 项目编辑管理页。
 */
class ProjectEditFragment : BaseBindingFragment<FragmentPrjectEditBinding>() {
    /**
     * Set in onViewCreated and cleared in onDestroyView, so the helper built around
     * viewLifecycleOwner is not kept once the view is gone.
     */
    private var lifecycleProjectUi: LifecycleProjectUi? = null

    val model: HmxPipelineViewModel by viewModels()

    /**
     * 详情页独立 VM。
     */
    private val detailsModel: SimpleProjectViewModel by viewModels()

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentPrjectEditBinding =
        FragmentPrjectEditBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val projectUi = LifecycleProjectUi(
            context = requireContext(),
            fragmentManager = parentFragmentManager,
            model = model,
            life = viewLifecycleOwner,
            onHideKeyboardNeed = ::hideKeyboard,
            onNavigateStandardSelect = { findNavController().navigate(R.id.standardSelectDialogFragment) },
            onNavigatePipeline = ::navigateToPipeline
        )
        lifecycleProjectUi = projectUi
        // The helper receives view lifecycle events from here on, and the registration ends with
        // the view.
        viewLifecycleOwner.lifecycle.addObserver(projectUi)
        parentFragmentManager.setFragmentResultListener(
            "inspection_import_finished",
            viewLifecycleOwner
        ) { _, _ ->
            // 导入完成后重新拉取项目列表
            model.loadProjects()
        }
        // Registered on the grandparent's fragment manager, so the result must be set there under
        // "STANDARD_SELECT". If parentFragment is null, no listener is registered.
        parentFragment?.parentFragmentManager?.setFragmentResultListener(
            "STANDARD_SELECT", viewLifecycleOwner
        ) { _, bundle ->
            val standard = bundle.getString("STANDARD")
            // Either value may be null when the bundle lacks the key, and both are passed on
            // unchanged.
            val language = bundle.getString("LANGUAGE")
            projectUi.onStandardSelected(standard, language)
        }

        SearchKeyLiveData.get().observe(viewLifecycleOwner) { key ->
            model.seachInfo.value = key
        }

        binding.composeView.setHmxContent {
            ProjectEditLayout(
                model = model,
                detailsModel = detailsModel,
                actions = ProjectEditActions(
                    onProjectClick = projectUi::onProjectClicked,
                    onProjectCheckedChange = { project, checked -> project.checked.set(checked) },
                    onAddProject = {
                        findNavController().navigate(R.id.standardSelectDialogFragment)
                    },
                    onDismiss = projectUi::onDismissClick,
                    onReport = projectUi::onReportClick,
                    onExport = projectUi::onExportClick,
                    onOpen = projectUi::onOpenClick,
                    onAdd = projectUi::onAddClick,
                    onDelete = projectUi::onDeleteClick,
                    onImportInspections = ::importInspections
                )
            )
        }
    }

    private fun importInspections() {
        // A recordState of 0 or 2 blocks the import. A null LiveData value makes the check false,
        // so the import goes ahead.
        val isRecording =
            VideoPreviewStateLiveData.getInstance().value?.recordState in listOf(0, 2)
        if (isRecording) {
            toast(R.string.aaaImportStopRecording)
            return
        }

        // Kept as a lambda so it can run at once or later as the save callback. The conditions are
        // rechecked at run time because showNow throws once state is saved, and the tag check
        // stops a second dialog from opening on repeated taps.
        val showImportDialog = {
            // 未附加、宿主已保存状态或已有同名弹窗时跳过
            if (isAdded && !parentFragmentManager.isStateSaved &&
                parentFragmentManager.findFragmentByTag("InspectionImport") == null
            ) {
                // Cleared only when the dialog is actually shown. If the show is skipped, the
                // current project is left as it was.
                model.projectInfo.value = null
                InspectionImportDialog().showNow(parentFragmentManager, "InspectionImport")
            }
        }
        val noCurrentProject = model.projectInfo.value == null
        if (noCurrentProject) {
            showImportDialog()
        } else {
            // The open project is saved first, and the dialog is only shown from the save
            // callback.
            model.saveCurrentProject { showImportDialog() }
        }
    }

    private fun navigateToPipeline() {
        // Navigating from a detached view or after state is saved would fail, so the call returns
        // without doing anything.
        if (!isAdded || view == null || parentFragmentManager.isStateSaved) return
        if (!viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return

        var currentDestination: Int? = null
        try {
            val navController = findNavController()
            currentDestination = navController.currentDestination?.id

            // This branch applies only when the graph is bottom_navigation and contains the
            // pipeline node but has no current destination.
            if (currentDestination == null &&
                navController.graph.id == R.id.bottom_navigation &&
                navController.graph.findNode(R.id.hmxPipelineFragment) != null
            ) {
                // 当前目标为空时直接跳转到 bottom_navigation 图中的管段页
                navController.navigate(R.id.hmxPipelineFragment)
                return
            }

            // The current destination id (possibly null) is mapped to one of four actions.
            // PROJECT_ACTION uses the generated direction that starts from the project page.
            when (resolvePipelineNavigationAction(currentDestination)) {
                PipelineNavigationAction.PROJECT_ACTION -> {
                    val action =
                        HmxProjectFragmentDirections.actionHmxProjectFragmentToHmxPipelineFragment()
                    navController.navigate(action)
                }

                PipelineNavigationAction.PIPELINE_DESTINATION -> {
                    navController.navigate(R.id.hmxPipelineFragment)
                }

                PipelineNavigationAction.ALREADY_AT_PIPELINE -> {
                    // 已在管段页，无需跳转
                }

                PipelineNavigationAction.BLOCKED -> {
                    Log.w(TAG, "打开管段页跳转已忽略：currentDestination=$currentDestination")
                }
            }
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "打开管段页失败：currentDestination=$currentDestination", e)
        } catch (e: IllegalStateException) {
            Log.e(TAG, "打开管段页失败：导航状态不可用", e)
        }
    }

    override fun onDestroyView() {
        // Dropped before super so the helper reference does not outlive the view.
        lifecycleProjectUi = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "ProjectEditFragment"

        /**
         * Makes newInstance callable from Java as a static method.
         */
        @JvmStatic
        fun newInstance(): ProjectEditFragment {
            return ProjectEditFragment()
        }
    }
}
