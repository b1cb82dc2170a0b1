/*
 * Lets the user choose which of project name, location and manhole reference go into generated
 * file names, stored per file type. The suffix argument picks the preference key: .MP4 in any
 * letter case selects VIDEO, and anything else keeps PICTURE. doAfterCreateDialog sets the three
 * boxes from preferences before attaching the listener, so the initial states are not written
 * back. After that, each toggle saves all three flags and rebuilds the example text.
 */
package com.alratia.robot.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import com.alratia.databinding.DialogFileNamingBinding
import com.alratia.robot.base.BaseVbDialogFragment
import com.alratia.robot.utils.HmiSharePreferenceUtils
import java.lang.StringBuffer

class FileNamingDialog: BaseVbDialogFragment() {
    private var binding: DialogFileNamingBinding? = null
    /**
     * Default used when the arguments are missing or carry no suffix.
     */
    private var suffix: String = ".jpg"
    private var fileTypeKey: String= "PICTURE"

    override fun getRootView(): View {
        val inflater = LayoutInflater.from(activity)
        binding = DialogFileNamingBinding.inflate(inflater)
        return binding!!.root
    }

    override fun doAfterCreateDialog() {
        // getString with a default also returns .jpg when the stored value is null, as
        // getInstance(null) stores; the elvis covers missing arguments.
        suffix = arguments?.getString("suffix", ".jpg") ?: ".jpg"
        if (suffix.equals(".MP4", true)) {
            fileTypeKey = "VIDEO"
        }
        binding?.cbProjectName?.isChecked = HmiSharePreferenceUtils.isProjectName(fileTypeKey)
        binding?.cbLocation?.isChecked = HmiSharePreferenceUtils.isLocation(fileTypeKey)
        binding?.cbManholeReference?.isChecked = HmiSharePreferenceUtils.isManholeReference(fileTypeKey)
        binding?.cbProjectName?.setOnCheckedChangeListener(onCheckedChangeListener)
        binding?.cbLocation?.setOnCheckedChangeListener(onCheckedChangeListener)
        binding?.cbManholeReference?.setOnCheckedChangeListener(onCheckedChangeListener)
        initTvExample()
    }

    /**
     * Ignores which box changed and writes all three current states, using false once the binding
     * is gone.
     */
    val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
        HmiSharePreferenceUtils.isProjectName(fileTypeKey, binding?.cbProjectName?.isChecked ?: false)
        HmiSharePreferenceUtils.isLocation(fileTypeKey, binding?.cbLocation?.isChecked ?: false)
        HmiSharePreferenceUtils.isManholeReference(fileTypeKey, binding?.cbManholeReference?.isChecked ?: false)
        initTvExample()
    }

    /**
     * Builds a preview such as “projectname-manholeReference.jpg” when project name and manhole
     * reference are checked; a hyphen goes before a part only if an earlier part was appended.
     */
    private fun initTvExample(){
        val exampleBuilder = StringBuffer().apply {
            append("Example:“")
            if (binding?.cbProjectName?.isChecked == true) {
                append("projectname")
            }
            if (binding?.cbLocation?.isChecked == true) {
                if (binding?.cbProjectName?.isChecked == true) {
                    append("-")
                }
                append("location")
            }
            if (binding?.cbManholeReference?.isChecked == true) {
                if (binding?.cbProjectName?.isChecked == true || binding?.cbLocation?.isChecked == true) {
                    append("-")
                }
                append("manholeReference")
            }
            // The suffix is always appended, so with no boxes checked the example is just the
            // suffix in quotes.
            append(suffix)
            append("”")
        }
        binding?.tvExample?.text = exampleBuilder

    }

    override fun doOnDismiss() {

    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    override fun setWidthScale(): Float {
        return 0.4984375f
    }

    override fun setHeightScale(): Float {
        return .474f
    }

    companion object {
        fun getInstance(suffix: String?): FileNamingDialog {
            val dialog = FileNamingDialog()
            val bundle = Bundle()
            bundle.putString("suffix", suffix)
            dialog.arguments = bundle
            return dialog
        }
    }

}
