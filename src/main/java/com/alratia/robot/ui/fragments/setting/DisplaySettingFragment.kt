/*
 * Shows one switch that mirrors a stored preference. The switch is set from getDropdownShowCodes
 * when the view is created, and each toggle writes the new state back through
 * setDropdownShowCodes.
 */
package com.alratia.robot.ui.fragments.setting

import android.os.Bundle
import android.view.View
import com.alratia.databinding.FragmentDisplaySettingBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil

class DisplaySettingFragment : BaseBindingFragment<FragmentDisplaySettingBinding>() {
    override fun bindingInflate(): (android.view.LayoutInflater, android.view.ViewGroup?, Boolean) -> FragmentDisplaySettingBinding = FragmentDisplaySettingBinding::inflate
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stored value is applied before the listener is attached, so restoring it does not
        // trigger a redundant write.
        binding.switchDropdownCodes.isChecked = HmxAbroadSharepreferenceUtil.getDropdownShowCodes()
        binding.switchDropdownCodes.setOnCheckedChangeListener { _, isChecked ->
            HmxAbroadSharepreferenceUtil.setDropdownShowCodes(isChecked)
        }
    }
}
