package com.alratia.robot.ui.fragments.setting

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.alratia.R
import com.alratia.databinding.FragmentMediaSettingBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.FileNamingDialog
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.SharePreferenceUtils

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
        // Rows follow the stored values: video 0 MP4, 1 AVI; picture 0 JPG, 1 PNG.
        initFormat(binding.tvSpVideo, R.array.selectVideo, SharePreferenceUtils::getRecordFileFormat, SharePreferenceUtils::setRecordFileFormat)
        initFormat(binding.tvSpPicture, R.array.selectPicture, { HmiSharePreferenceUtils.getPictureFormat() }, { HmiSharePreferenceUtils.setPictureFormat(it) })
    }

    /** Shows [array] in [spinner] on the stored row; a row the user picks is stored, as the General page does. */
    private fun initFormat(spinner: Spinner, array: Int, stored: () -> Int, store: (Int) -> Unit) {
        val arrayAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, resources.getStringArray(array).toList())
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item_language)
        spinner.adapter = arrayAdapter
        spinner.setSelection(stored())
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position != stored()) {
                    store(position)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
}
