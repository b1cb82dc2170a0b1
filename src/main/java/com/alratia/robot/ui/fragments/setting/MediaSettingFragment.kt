package com.alratia.robot.ui.fragments.setting

import android.os.Bundle
import android.view.View
import com.alratia.databinding.FragmentMediaSettingBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.FileNamingDialog

class MediaSettingFragment : BaseBindingFragment<FragmentMediaSettingBinding>() {
    override fun bindingInflate(): (android.view.LayoutInflater, android.view.ViewGroup?, Boolean) -> FragmentMediaSettingBinding = FragmentMediaSettingBinding::inflate
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each naming button opens the naming dialog for its file type; the dialog stores the
        // choices itself.
        binding.btnPictureNaming.setOnClickListener {
            FileNamingDialog.getInstance(".jpg").show(childFragmentManager, "FileNamingDialog")
        }
        binding.btnVideoNaming.setOnClickListener {
            FileNamingDialog.getInstance(".mp4").show(childFragmentManager, "FileNamingDialog")
        }
    }
}
