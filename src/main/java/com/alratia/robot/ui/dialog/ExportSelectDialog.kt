/*
 * Lets the user choose what to export: either one package export or any mix of video, photo,
 * report and XML. A caller builds it with getInstance, sets the callbacks, then calls show. The
 * package box is checked by default, which ticks and locks the other four boxes. On confirm, only
 * one callback runs, chosen by the package box, and the dialog then closes.
 */
package com.alratia.robot.ui.dialog

import androidx.fragment.app.FragmentManager
import com.alratia.R
import com.alratia.databinding.DialogExportSelectBinding
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.utils.adjustSize
import com.alratia.robot.utils.singleClick

class ExportSelectDialog : BaseBindingDialogFragment<DialogExportSelectBinding>() {

    /**
     * Read in onViewCreated and again by the package listener, so it must be set before the dialog
     * is shown.
     */
    var showXml: Boolean = true
    var onConfirm: ((Boolean, Boolean, Boolean, Boolean) -> Unit)? = null  // video, photo, report, xml
    var onPackageExport: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_export_select

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustSize(0.4f, 0.7f)

        // 根据配置隐藏XML选项
        if (!showXml) {
            binding.cBoxXml.visibility = android.view.View.GONE
            binding.cBoxXml.isChecked = false
        }

        // 打包导出改变时，联动其他复选框
        binding.cBoxPackage.setOnCheckedChangeListener { _, isChecked ->
            listOf(binding.cBoxVideo, binding.cBoxPhoto, binding.cBoxReport, binding.cBoxXml).forEach { cb ->
                if (isChecked) {
                    // While packaging, every box is ticked except XML when it is hidden; e.g.
                    // showXml=false gives video, photo and report true, XML false.
                    cb.isChecked = cb != binding.cBoxXml || showXml
                }
                // Boxes lock while packaging and unlock with their ticks kept when it is cleared.
                cb.isEnabled = !isChecked
            }
        }
        // 默认打包导出
        binding.cBoxPackage.isChecked = true

        // 确定
        binding.tv2BtnSureRemind.singleClick {
            if (binding.cBoxPackage.isChecked) {
                onPackageExport?.invoke()
            } else {
                onConfirm?.invoke(
                    binding.cBoxVideo.isChecked,
                    binding.cBoxPhoto.isChecked,
                    binding.cBoxReport.isChecked,
                    binding.cBoxXml.isChecked
                )
            }
            // Runs after either callback, so callbacks fire while the dialog is still attached.
            dismiss()
        }

        // 取消
        binding.tv2BtnCandelRemind.singleClick {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
    }

    fun show(fg: FragmentManager) {
        show(fg, "ExportSelectDialog")
    }

    companion object {
        /**
         * 获取导出选择对话框实例
         * @param showXml 是否显示XML选项
         */
        fun getInstance(showXml: Boolean): ExportSelectDialog {
            return ExportSelectDialog().apply {
                this.showXml = showXml
            }
        }
    }
}
