/*
 * Shows a near-full-screen dialog for recording a local defect: the picture path and percent from
 * the arguments go into the view model, a defect form is built, and a Compose page renders it.
 * With no picture given, it asks the main device for a preview capture and takes only the next
 * bitmap from the shared capture source. While open, it may pause recording by writing to the
 * shared device-operator value, and resumes only a pause it made itself. View events close the
 * dialog, directly or after a yes/no prompt, or validate the form and pass it to
 * onConfirmCallback.
 */
package com.alratia.robot.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.databinding.FragmentLocalDefectBinding
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.model.MainCaptureBitmapLiveData
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.ui.compose.LocalDefectPage
import com.alratia.robot.ui.compose.setHmxContent
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.adjustSize
import com.alratia.robot.utils.toast
import com.garnelio.robot.reportlibrary.form.Form
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LocalDefectDialogFragment : BaseBindingDialogFragment<FragmentLocalDefectBinding>() {

    override fun getLayoutId() = R.layout.fragment_local_defect
    /**
     * Receives the form and picture path only after every visible required field has a value; it
     * runs after dismiss().
     */
    var onConfirmCallback: ((Form?, String?) -> Unit)? = null
    /**
     * True only while this dialog has sent a pause, so a pause made elsewhere is never resumed
     * here.
     */
    private var autoPauseRequested = false
    /**
     * Gate so only the bitmap answering this dialog's own capture request is taken; any value the
     * shared source already holds or later emits is ignored once the gate is cleared.
     */
    private var acceptNextPreviewBitmap = false

    private val model: LocalDefectViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adjustSize(1f, 0.9f)

        super.onViewCreated(view, savedInstanceState)

        // Keys match those written by newInstance.
        model.addPicPath(
            requireArguments().getString("PIC"),
            requireArguments().getString("percent")
        )
        model.initDefectForm()
        observeLocalDefectPreviewBitmap()
        binding.composeView.setHmxContent { LocalDefectPage(model = model) }
        // A null or blank path means no picture came in, so one is captured from the preview.
        if (model.viewStates.picPath.isNullOrBlank()) {
            requestLocalDefectPreviewBitmap()
        }
        requestAutoPauseIfNeeded()
        model.viewEvents.onEach {
            if (it is DefectViewEvent.ExitEvent) {
                // Type 1 closes at once; any other exit type first asks for confirmation and
                // clears the current defect on yes.
                if (it.type == 1) {
                    dismiss()
                } else {
                    val remindDialog = RemindYesOrNoDialog.getInstance(
                        getString(R.string.aaadelete_event),
                        getString(R.string.aaare_you_sure)
                    )
                    remindDialog.setOnCancelSureListener(object : OnCancelSureListener {
                        override fun cancel() {
                        }

                        override fun sure(t: Any?) {
                            LogPlus.e("我来了==>关闭,吗==>")
                            dismiss()
                            model.project.value?.currSection?.currDefect = null
                        }

                    })

                    remindDialog.show(childFragmentManager, "RemindYesOrNoDialog1")
                }
            } else if (it is DefectViewEvent.ConfirmEvent) {
                // Without a form or item list there is nothing to confirm
                model.viewStates.from?.itemList?.filter { !it.hide }?.forEach {
                    if (it.required == true && it.value?.toString().isNullOrEmpty()) {
                        LogPlus.e("输入的数据==>" + it.value)
                        toast(
                            BaseApplication.context()
                                .getString(R.string.aaais_null, it.label),
                            3
                        )
                        LogPlus.e("出现Value=" + it.value)
                        return@onEach
                    }
                } ?: return@onEach
                dismiss()
                onConfirmCallback?.invoke(model.viewStates.from, model.viewStates.picPath)
            }
        }.launchIn(lifecycleScope)
    }

    private fun observeLocalDefectPreviewBitmap() {
        // Bound to the view lifecycle, so updates stop when the view is destroyed.
        MainCaptureBitmapLiveData.instance.observe(viewLifecycleOwner) { bitmap ->
            if (!acceptNextPreviewBitmap) return@observe
            acceptNextPreviewBitmap = false
            model.addPreviewBitmap(bitmap)
        }
    }

    private fun requestLocalDefectPreviewBitmap() {
        // The flag is set in the same posted runnable just before the request, so the reply bitmap
        // passes the gate.
        binding.root.post {
            acceptNextPreviewBitmap = true
            MainDevOperatorLivedata.capturePreviewBitmapOperate(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A capture reply arriving after this point is not taken.
        acceptNextPreviewBitmap = false
        requestAutoResumeIfNeeded()
        model.project.value = model.project.value
    }

    private fun requestAutoPauseIfNeeded() {
        // Read up front only for the log lines.
        val recordState = model.videoInfo.value?.recordState
        if (!HmiSharePreferenceUtils.getSwitchAutoPause()) {
            LogPlus.i("缺陷弹窗跳过录像暂停: 自动暂停开关关闭, recordState=$recordState")
            return
        }
        val currSection = model.project.value?.currSection
        if (currSection == null) {
            LogPlus.w("缺陷弹窗跳过录像暂停: currSection为空, recordState=$recordState")
            return
        }
        // Record state 2: recording is already paused
        if (recordState == 2) {
            LogPlus.i("缺陷弹窗跳过录像暂停: 录像已处于暂停状态")
            return
        }
        // Without an operator value nothing is sent and the flag stays false, so no resume
        // follows.
        val oldInfo = model.mainDevOperator.value ?: return
        autoPauseRequested = true
        LogPlus.i("缺陷弹窗请求录像暂停: recordState=$recordState")
        // Copying the current value keeps the other operator fields and sets only the pause
        // request.
        model.mainDevOperator.value = oldInfo.copy(recordPauseOperator = true)
    }

    private fun requestAutoResumeIfNeeded() {
        if (!autoPauseRequested) return
        // With no operator value the flag stays set and no resume is sent.
        val oldInfo = model.mainDevOperator.value ?: return
        autoPauseRequested = false
        LogPlus.i("缺陷弹窗请求录像恢复: recordState=${model.videoInfo.value?.recordState}")
        model.mainDevOperator.value = oldInfo.copy(recordResumeOperator = true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window resizes when the soft keyboard opens, so form fields stay reachable.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return dialog
    }

    companion object {
        /**
         * A null picPath makes the dialog capture a preview bitmap instead.
         */
        fun newInstance(picPath: String? = null, percent: String = "0"): LocalDefectDialogFragment {
            val dialog = LocalDefectDialogFragment()
            val bundle = bundleOf("PIC" to picPath, "percent" to percent)
            dialog.arguments = bundle
            return dialog
        }
    }
}
