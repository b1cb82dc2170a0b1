/*
 * Shows defect types in a 5-column grid. It triggers initData, observes defectTypeList and
 * displays its first 14 entries. Tapping an item navigates to DefectConfigurFragment with that
 * item as the argument. A "MODIFY" fragment result carrying codeInfo replaces the adapter entry
 * with the same code and refreshes that cell. The whole adapter list is then saved to preferences.
 */
package com.alratia.robot.ui.fragments.defectConfigur

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager

import com.alratia.databinding.FragmentDefectTypeListBinding
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.ui.adapter.NewDefectItemAdapter
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.DefectSelectDialog
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.licheedev.myutils.LogPlus

class DefectTypeListFragment : BaseBindingFragment<FragmentDefectTypeListBinding>() {
    private val viewModel: DefectTypeListViewModel by viewModels()
    override fun bindingInflate(): (android.view.LayoutInflater, android.view.ViewGroup?, Boolean) -> FragmentDefectTypeListBinding = FragmentDefectTypeListBinding::inflate
    companion object {
        fun newInstance() = DefectTypeListFragment()
    }

    val adapter:NewDefectItemAdapter by lazy {
        NewDefectItemAdapter()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initData()
        // The span count here must match the 5 given to the spacing decoration, or the gaps will
        // be computed for the wrong column count.
        binding.recyclerView.layoutManager = GridLayoutManager(requireActivity(), 5)
        binding.recyclerView.addItemDecoration(
            DefectSelectDialog.GridSpacingItemDecoration(
                5,
                16,
                true
            )
        )
        binding.recyclerView.adapter = adapter
        viewModel.defectTypeList.observe(viewLifecycleOwner) {
            // Only the first 14 entries are shown, so the list must hold at least 14, or subList
            // throws.
            adapter.setNewData(it.subList(0,14))
        }

        adapter.onItemClickListener = { item, _ ->
            findNavController().navigate(DefectTypeListFragmentDirections.actionDefectTypeListFragmentToDefectConfigurFragment(item))
        }

        // The result arrives under the key "MODIFY", with the edited entry stored under
        // "codeInfo".
        setFragmentResultListener("MODIFY") { requestKey, bundle ->
            val c = bundle.getParcelable<ReportStandardCodeInfo>("codeInfo")
            var index = -1 // 索引默认为-1作为查不到的标识
            for (i in adapter.data.indices) {
                // The match is made by code. If c is null, this comparison matches an entry whose
                // code is null.
                if (adapter.data.get(i).code == c?.code) {
                    index = i
                    // Only the first match is replaced. Later entries with the same code keep
                    // their old value.
                    break
                }
            }
            LogPlus.e("我来了===>更新==$c,$index")
            // This fixes the index value seen by the posted block.
            val finalIndex = index
            // The swap is deferred to the RecyclerView's message queue, which runs it after the
            // current pass.
            binding.recyclerView.post {
                if (finalIndex > -1) {
                    adapter.data.set(finalIndex, c!!)
                    // Only the changed cell is rebound. For example, a match at index 3 refreshes
                    // position 3 alone.
                    adapter.notifyItemChanged(finalIndex)
                }
                // The adapter list is written to preferences as JSON through setDamagedTemplate
                // after the swap, on every result.
                BaseApplication.mGson.let {
                    it.toJson(adapter.data).let {
                        HmiSharePreferenceUtils.setDamagedTemplate(it)
                    }
                }
            }
        }
    }
}
