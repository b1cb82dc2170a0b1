/*
 * Shows a settings page of switches and one tolerance field for the dropdown, record-distance and
 * slope display options. Each control starts from a value read through the shared preference
 * utilities and writes back on every change. A button opens the report translation dialog.
 */
package com.alratia.robot.ui.fragments.setting

import android.os.Bundle
import android.view.View
import androidx.core.widget.doAfterTextChanged
import com.alratia.databinding.FragmentCustomizationSettingBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.ReportTranslationDialogFragment
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil

class CustomizationSettingFragment : BaseBindingFragment<FragmentCustomizationSettingBinding>() {
    override fun bindingInflate(): (android.view.LayoutInflater, android.view.ViewGroup?, Boolean) -> FragmentCustomizationSettingBinding = FragmentCustomizationSettingBinding::inflate
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored values are shown before the listeners are attached; each change is stored at once.
        binding.switchDropdownCodes.isChecked = HmxAbroadSharepreferenceUtil.getDropdownShowCodes()
        binding.swRecordAlwaysResetDistance.isChecked = HmiSharePreferenceUtils.recordAlwaysResetDistance
        binding.swSlopeShowCurve.isChecked = HmiSharePreferenceUtils.getSlopeShowCurve()
        binding.swSlopeShowTolerance.isChecked = HmiSharePreferenceUtils.getSlopeShowTolerance()
        binding.swSlopeShowGrid.isChecked = HmiSharePreferenceUtils.getSlopeShowGrid()
        binding.swSlopeShowPercent.isChecked = HmiSharePreferenceUtils.getSlopeShowPercent()
        binding.swSlopeShowHeight.isChecked = HmiSharePreferenceUtils.getSlopeShowHeight()
        binding.swSlopeIncludeReport.isChecked = HmiSharePreferenceUtils.getSlopeIncludeInReport()
        // The offset is kept as a string, so the field shows exactly the text that was last saved.
        binding.edSlopeTolerance.setText(HmiSharePreferenceUtils.getSlopeToleranceOffset())

        binding.switchDropdownCodes.setOnCheckedChangeListener { _, isChecked ->
            HmxAbroadSharepreferenceUtil.setDropdownShowCodes(isChecked)
        }
        binding.swRecordAlwaysResetDistance.setOnCheckedChangeListener { _, isChecked ->
            HmiSharePreferenceUtils.recordAlwaysResetDistance = isChecked
        }
        binding.swSlopeShowCurve.setOnCheckedChangeListener { _, isChecked -> HmiSharePreferenceUtils.setSlopeShowCurve(isChecked) }
        binding.swSlopeShowTolerance.setOnCheckedChangeListener { _, isChecked -> HmiSharePreferenceUtils.setSlopeShowTolerance(isChecked) }
        binding.swSlopeShowGrid.setOnCheckedChangeListener { _, isChecked -> HmiSharePreferenceUtils.setSlopeShowGrid(isChecked) }
        binding.swSlopeShowPercent.setOnCheckedChangeListener { _, isChecked -> HmiSharePreferenceUtils.setSlopeShowPercent(isChecked) }
        binding.swSlopeShowHeight.setOnCheckedChangeListener { _, isChecked -> HmiSharePreferenceUtils.setSlopeShowHeight(isChecked) }
        binding.swSlopeIncludeReport.setOnCheckedChangeListener { _, isChecked -> HmiSharePreferenceUtils.setSlopeIncludeInReport(isChecked) }
        // Only text that parses as a float is saved, such as "0.5" or "-2". An empty field or
        // "abc" leaves the stored value unchanged, so clearing the field saves nothing.
        binding.edSlopeTolerance.doAfterTextChanged { text ->
            if (text?.toString()?.toFloatOrNull() != null) HmiSharePreferenceUtils.setSlopeToleranceOffset(text.toString())
        }
        binding.btnReportTranslationManager.setOnClickListener {
            // The dialog is shown with childFragmentManager, so it belongs to this fragment rather
            // than to the activity.
            ReportTranslationDialogFragment.newInstance().show(childFragmentManager, "ReportTranslationDialogFragment")
        }
    }
}
