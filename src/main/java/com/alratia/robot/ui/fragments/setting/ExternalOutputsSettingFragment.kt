/*
 * Lets the user pick an external output mode from a spinner backed by two string arrays, one of
 * names and one of descriptions, and stores the chosen index in
 * SettingSharepreferenceUtil.externalOutputMode. onViewCreated calls initOutputMode. That method
 * builds the adapter through outputModeAdapter, restores the saved index and installs a listener
 * that writes only changed positions. The adapter shows just the name in the closed spinner and
 * the name plus description in the dropdown.
 */
package com.alratia.robot.ui.fragments.setting

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import com.alratia.R
import com.alratia.databinding.FragmentExternalOutputsSettingBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.utils.SettingSharepreferenceUtil

class ExternalOutputsSettingFragment : BaseBindingFragment<FragmentExternalOutputsSettingBinding>() {
    override fun bindingInflate(): (android.view.LayoutInflater, android.view.ViewGroup?, Boolean) -> FragmentExternalOutputsSettingBinding = FragmentExternalOutputsSettingBinding::inflate
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initOutputMode()
    }

    private fun initOutputMode(){
        val outputModes = resources.getStringArray(R.array.externalOutputModes).toList()
        val outputModeDescs = resources.getStringArray(R.array.externalOutputModeDescs).toList()
        val bindingAdapter = outputModeAdapter(outputModes, outputModeDescs)
        bindingAdapter.setDropDownViewResource(R.layout.spinner_dropdown_external_output)

        // The listener below captures this as the last saved index, so the spinner's initial
        // selection callback returns early when it reports the restored position.
        var currentOutputMode = SettingSharepreferenceUtil.externalOutputMode
        binding.spExternalOutputMode.adapter = bindingAdapter
        // Clamps the stored index into range. For example, a stored 5 with three modes selects 2.
        // The first callback then sees 2, which differs from 5, and stores 2.
        binding.spExternalOutputMode.setSelection(currentOutputMode.coerceIn(0, outputModes.lastIndex))
        binding.spExternalOutputMode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                if (position == currentOutputMode)return
                currentOutputMode = position
                SettingSharepreferenceUtil.externalOutputMode = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }
    private fun outputModeAdapter(
        outputModes: List<String>,
        outputModeDescs: List<String>,
    ):ArrayAdapter<String>{
        // Passing R.id.spinner_itemName lets the base ArrayAdapter inflate the item layout and
        // fill that field from outputModes.
        return object : ArrayAdapter<String>(
            requireContext(),
            R.layout.spinner_item_external_output,
            R.id.spinner_itemName,
            outputModes
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                view.findViewById<TextView>(R.id.spinner_itemName)?.text = outputModes[position]
                return view
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                view.findViewById<TextView>(R.id.spinner_itemName)?.text = outputModes[position]
                // Descriptions are matched to names by position. If the description array is
                // shorter, later items get empty text instead of failing.
                view.findViewById<TextView>(R.id.spinner_itemDesc)?.text = outputModeDescs.getOrNull(position) ?: ""
                return view
            }
        }
    }


}
