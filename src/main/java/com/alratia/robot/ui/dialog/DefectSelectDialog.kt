package com.alratia.robot.ui.dialog

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.databinding.DialogDefectSelectBinding
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.ui.adapter.NewDefectItemAdapter
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.ui.fragments.defectConfigur.DefectTypeListViewModel

/**
 * Defect code grid as a dialog: a tap on a code closes the dialog and hands the code and its
 * position to the caller.
 */
class DefectSelectDialog : BaseBindingDialogFragment<DialogDefectSelectBinding>() {

    private val model: DefectTypeListViewModel by viewModels()
    private val adapter: NewDefectItemAdapter by lazy { NewDefectItemAdapter() }
    private var onSelect: ((ReportStandardCodeInfo, Int) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.dialog_defect_select

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.model = model
        model.initData()
        // The parent code, when given, is shown as the dialog's heading.
        arguments?.getString(KEY_CODE)?.let { binding.tvCode.text = it }
        binding.recyclerView.layoutManager = GridLayoutManager(requireActivity(), SPAN_COUNT)
        binding.recyclerView.addItemDecoration(GridSpacingItemDecoration(SPAN_COUNT, 16, true))
        binding.recyclerView.adapter = adapter
        model.defectTypeList.observe(viewLifecycleOwner) { adapter.setNewData(it) }
        adapter.onItemClickListener = { item, position ->
            dismiss()
            onSelect?.invoke(item, position)
        }
    }

    /**
     * Equal gaps of [spacing] pixels between the cells of a grid with [spanCount] columns; with
     * [includeEdge] the outer edges get the same gap.
     */
    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean,
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return
            val column = position % spanCount
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                if (position < spanCount) outRect.top = spacing
                outRect.bottom = spacing
            } else {
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) outRect.top = spacing
            }
        }
    }

    companion object {
        private const val KEY_CODE = "code"
        private const val KEY_LEVEL = "level"
        private const val SPAN_COUNT = 5

        /**
         * [code] is the code chosen one level up (null for the main code), [level] the level being
         * chosen (0 main code, 1 first characterisation).
         */
        fun getInstance(
            code: String?,
            level: Int,
            onSelect: (ReportStandardCodeInfo, Int) -> Unit
        ): DefectSelectDialog = DefectSelectDialog().apply {
            arguments = bundleOf(KEY_CODE to code, KEY_LEVEL to level)
            this.onSelect = onSelect
        }
    }
}
