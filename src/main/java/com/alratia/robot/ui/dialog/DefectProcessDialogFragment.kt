/*
 * Shows a full-screen dialog that hosts a nested navigation graph for picking a defect or typing a
 * comment, choosing the start screen from the TYPE argument and passing TITLE to it. When a child
 * posts a "DISSIM" result with free text, the dialog closes itself and puts the text in the shared
 * OSD field for the configured number of seconds. While open, it may pause recording by writing to
 * the view model's mainDevOperator. It resumes recording on view destruction only if it made that
 * pause itself, and autoPauseRequested links the two steps.
 */
package com.alratia.robot.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavInflater
import androidx.navigation.fragment.NavHostFragment
import com.alratia.R
import com.alratia.databinding.DialogDefectProcessBinding
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel
import com.alratia.robot.utils.adjustSize
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.HmxConstant
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DefectProcessDialogFragment : BaseBindingDialogFragment<DialogDefectProcessBinding>() {

    val model : DefectConfigurViewModel by viewModels()

    companion object {
        // Pending clear of the shared OSD free text, replaced when a newer comment is shown
        private var osdClearJob: Job? = null

        /**
         * 创建对象
         */
        @JvmStatic
        fun newInstance(type: Int = 0, title: String = "Comment"): DefectProcessDialogFragment {
            return DefectProcessDialogFragment().apply {

                // These arguments are read back in onViewCreated. A type of 1 opens comment input,
                // and any other value opens defect selection.
                arguments = bundleOf(
                    "TYPE" to type,
                    "TITLE" to title
                    )
            }
        }
    }

    // 是否由本弹窗请求了录像自动暂停
    private var autoPauseRequested = false

    override fun getLayoutId(): Int {
        // 根据你的xml布局设置
        return R.layout.dialog_defect_process
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 调整弹窗大小
        adjustSize(1F, 1F)


        // The string resource is used only when TITLE is missing, because newInstance always
        // supplies one.
        val title = requireArguments().getString("TITLE", resources.getString(R.string.aaaComment))
        val navHostFragment: NavHostFragment =
            childFragmentManager.findFragmentById(R.id.nav_host_defect_fragment) as NavHostFragment
        val navController: NavController = navHostFragment.navController
        val inflater: NavInflater = navController.navInflater
        val graph: NavGraph = inflater.inflate(R.navigation.defect_navigation)
        val type = requireArguments().getInt("TYPE", 0)
        // The start destination has to be chosen before setGraph. After that, the graph is fixed
        // for this controller.
        if(type == 1) graph.setStartDestination(R.id.inputCommentFragment)
        else graph.setStartDestination(R.id.defectSelectFragment)
        // The start arguments give the first child screen the title, with STANDARD and DEFECT
        // explicitly null.
        navController.setGraph(graph, bundleOf("TITLE" to title, "STANDARD" to null, "DEFECT" to null))

        setFragmentResultListener("DISSIM") { requestKey, bundle ->
            val freeText = bundle.getString("FREETEXT")
            // Results without FREETEXT are ignored and leave the dialog open.
            if (freeText != null) {
                dismiss()
                // Cancelling the earlier timer stops an old comment from blanking a newer one.
                // With a 5 s display, text A at t=0 and B at t=3 would otherwise clear at t=5.
                // With the cancel, B stays until t=8.
                osdClearJob?.cancel()
                // GlobalScope lets the clear run after this dialog has been dismissed.
                osdClearJob = GlobalScope.launch {
                    HmxConstant.OSD_FREE_TEXT = freeText
                    // The setting is in seconds, so it is scaled to milliseconds. A zero value
                    // clears the text at once.
                    delay(HmxAbroadSharepreferenceUtil.getDisPlayime() * 1000L)
                    HmxConstant.OSD_FREE_TEXT = ""
                }
            }
        }

        // 如果自动动暂停开关开启，且正在录像中，则请求录像暂停
        requestAutoPauseIfNeeded()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // 软键盘弹出时，窗口也随之被顶起
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        return dialog
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // 请求恢复录像（如果先前请求了暂停）
        requestAutoResumeIfNeeded()
    }

    /**
     * 如果自动暂停开关开启，且正在录像中，则请求录像暂停
     */
    private fun requestAutoPauseIfNeeded() {
        // This is read before any check so every log line can report it.
        val recordState = model.videoInfo.value?.recordState

        if (!HmiSharePreferenceUtils.getSwitchAutoPause()) {
            LogPlus.i("简易缺陷弹窗跳过录像暂停: 自动暂停开关关闭, recordState=$recordState")
            return
        }

        val projectInfo = model.projectInfo.value
        if (projectInfo?.currSection == null) {
            LogPlus.w("简易缺陷弹窗跳过录像暂停: currSection为空, recordState=$recordState")
            return
        }

        // 2 表示录像已暂停
        if (recordState != 2) {
            // When there is no operator value, the method returns before setting the flag, so no
            // resume is sent later.
            val mainDevOperatorValue = model.mainDevOperator.value ?: return
            // The flag is set first so that requestAutoResumeIfNeeded knows this dialog owns the
            // pause.
            autoPauseRequested = true
            LogPlus.i("简易缺陷弹窗请求录像暂停: recordState=$recordState")
            model.mainDevOperator.value = mainDevOperatorValue.copy(recordPauseOperator = true)
        } else {
            LogPlus.i("简易缺陷弹窗跳过录像暂停: 录像已处于暂停状态")
        }
    }

    /**
     * 如果由本弹窗请求过录像暂停，则在弹窗关闭时自动恢复录像
     */
    private fun requestAutoResumeIfNeeded() {
        if (autoPauseRequested) {
            // If the operator is null here, the flag is left set and nothing is sent.
            val mainDevOperatorValue = model.mainDevOperator.value ?: return
            // Clearing the flag limits each pause request to one resume.
            autoPauseRequested = false
            val videoInfo = model.videoInfo.value
            val recordState = videoInfo?.recordState
            LogPlus.i("简易缺陷弹窗请求录像恢复: recordState=$recordState")
            model.mainDevOperator.value = mainDevOperatorValue.copy(recordResumeOperator = true)
        }
    }
}
