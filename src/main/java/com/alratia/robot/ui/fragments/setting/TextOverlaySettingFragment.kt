/*
 * Shows the text overlay settings as an editable list. loadData reads the stored settings,
 * normalizes them and writes them straight back through TextOverlayItem. It then fills
 * overlayItems, the list object the adapter and the preview dialog are given. Every adapter
 * change, preview result and onPause writes the whole list back. onViewCreated must call loadData
 * before setupRecyclerView so the adapter receives a filled list.
 */
package com.alratia.robot.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.alratia.databinding.FragmentTextOverlaySettingBinding
import com.alratia.robot.model.TextOverlayItem
import com.alratia.robot.ui.adapter.TextOverlayAdapter
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.TextOverlayPreviewDialog
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmxDnOverLayoutUtil
import com.alratia.robot.utils.singleClick

/**
 * 文字水印设置 Fragment
 */
class TextOverlaySettingFragment : BaseBindingFragment<FragmentTextOverlaySettingBinding>() {
    /**
     * This is a val, so it is only ever refilled in place with clear/addAll. The adapter and the
     * dialog always hold the same list object.
     */
    private val overlayItems = mutableListOf<TextOverlayItem>()
    /**
     * This is assigned in setupRecyclerView. Reading it earlier, for example through
     * getCurrentSettings, throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: TextOverlayAdapter

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentTextOverlaySettingBinding {
        return FragmentTextOverlaySettingBinding::inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
        setupRecyclerView()
    }

    private fun loadData() {
        overlayItems.clear()
        val normalizedSettings = HmxDnOverLayoutUtil.normalizeTextOverlaySettings(
            HmxDnOverLayoutUtil.getTextOverlaySettings()
        )
        // The normalized form is stored at once, so storage matches the list even if the user
        // edits nothing.
        TextOverlayItem.setTextOverlaySettings(normalizedSettings)
        overlayItems.addAll(normalizedSettings)
        // The preview click handler is registered here rather than in setupRecyclerView.
        binding.tv2btnPreview.singleClick { showOverlayPreview() }
    }

    private fun saveData() {
        // This persists the entire list, not just the changed item.
        TextOverlayItem.setTextOverlaySettings(overlayItems)
    }

    private fun setupRecyclerView() {
        // The item callback ignores both of its arguments and saves the whole list on any change.
        adapter = TextOverlayAdapter(
            fragmentManager,
            overlayItems
        ) { _, _ ->
            saveData()
        }

        // If getBindingSafe yields null, the RecyclerView gets no layout manager or adapter, but
        // the adapter field is still assigned.
        getBindingSafe()?.recyclerView?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(
                DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            )
        }
    }

    fun getCurrentSettings(): List<TextOverlayItem> {
        // This reads the adapter's items rather than overlayItems.
        return adapter.items
    }

    private fun showOverlayPreview() {
        FragmentUtil.showDialogFragment(
            childFragmentManager,
            TextOverlayPreviewDialog.getInstance(overlayItems) { updatedItems ->
                overlayItems.clear()
                // The dialog result replaces the list contents, is saved, and then triggers a full
                // refresh because any row may have changed.
                overlayItems.addAll(updatedItems)
                saveData()
                adapter.notifyDataSetChanged()
            },
            "TextOverlayPreviewDialog"
        )
    }

    override fun onPause() {
        super.onPause()
        // Saving here means edits reach storage when the screen is left, even without a later
        // callback.
        saveData()
    }
}
