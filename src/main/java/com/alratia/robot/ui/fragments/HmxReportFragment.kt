/*
 * Lists report files from HmxReportViewModel in a grid where every item fills a full row, and
 * previews the selected file in a nested navigation host. The view model's folderGroups feed the
 * adapter. Item clicks, the "Open" fragment result and deletions all go through loadLocalPdf,
 * which swaps the preview destination and stores the path in model.currPath so the list selection
 * follows it. Folders reload on resume, after the options dialog returns, on an ancestor's
 * "SWITCH-ROOT" result, after deletes, and on a search key change while resumed. Checked items can
 * be deleted after confirmation or copied to USB storage.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import com.alratia.R
import com.alratia.databinding.FragmentReportHmxBinding
import com.alratia.robot.ui.adapter.ReportAdapter
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.FileListOptionsDialog
import com.alratia.robot.ui.dialog.RemindYesOrNoDialog
import com.alratia.robot.ui.dialog.usb.UsbCopyDialogFragment
import com.alratia.robot.ui.helper.SearchKeyLiveData
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.singleClick
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus
import java.io.File

class HmxReportFragment : BaseBindingFragment<FragmentReportHmxBinding>() {

    companion object {
        @JvmStatic
        fun newInstance(): HmxReportFragment {
            return HmxReportFragment()
        }
    }

    val model by viewModels<HmxReportViewModel>()
    var TAG = "HmxReportFragment"
    private val reportAdapter by lazy { ReportAdapter() }
    override fun bindingInflate(): (android.view.LayoutInflater, android.view.ViewGroup?, Boolean) -> FragmentReportHmxBinding = FragmentReportHmxBinding::inflate

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up files that changed while this screen was hidden.
        model.loadFolders()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.model = model


        val fragment =
            childFragmentManager.findFragmentById(R.id.report_pre_navigtion_container) as NavHostFragment
        val navController = fragment.navController
//添加参数
        val graph =
            navController.navInflater.inflate(R.navigation.report_pre_navigtion)
        // Starting on blankFragment leaves the preview empty until a file is chosen; loadLocalPdf
        // returns to this same destination when clearing.
        graph.setStartDestination(R.id.blankFragment)
        navController.setGraph(
            graph,
            bundleOf("TITLE" to getString(R.string.aaareport_details))
        )
        seOnClick()
        setupRecyclerView()

        // The options dialog is shown on childFragmentManager under this key, so any result it
        // posts triggers a reload.
        childFragmentManager.setFragmentResultListener("FileListOptions", viewLifecycleOwner) { _, _ ->
            model.loadFolders()
        }

        binding.btnFileOptions.setOnClickListener {
            // Prevents stacking a second options dialog when the button is tapped again before the
            // first is dismissed.
            if (childFragmentManager.findFragmentByTag("FileListOptions") != null) return@setOnClickListener
            FileListOptionsDialog.newInstance(
                scope = "reports",
                types = listOf(".pdf", ".docx")
            ).show(childFragmentManager, "FileListOptions")
        }

        // Held by the observer closure for the life of this view, so repeated emissions can be
        // compared with the last applied list.
        var lastItemsSignature: List<Triple<String, String?, Long>>? = null
        model.folderGroups.observe(viewLifecycleOwner){
            // The label is updated before the signature check, so the count of undated items
            // refreshes even when the list itself is unchanged.
            binding.btnFileOptions.text = "${getString(R.string.file_sort_filter)} (${it.count { item -> item.date == null }})"
            val signature = it.map { item ->
                Triple(item.path, item.date, item.lastModified)
            }
            // List equality is order-sensitive, so a reload returning the same files in the same
            // order with the same path, date and lastModified skips setNewData.
            if (signature == lastItemsSignature) return@observe
            lastItemsSignature = signature

            LogPlus.e("folderGroups update: itemCount=${it.size}")
            reportAdapter.setNewData(it)
            // Fresh data carries no selection, so the previewed path is marked again.
            model.currPath.value?.let {
                reportAdapter.selectedItem(it)
            }
        }

        // If any ancestor in this chain is absent, the expression yields null and no listener is
        // registered.
        parentFragment?.parentFragment?.parentFragment?.parentFragmentManager?.setFragmentResultListener("SWITCH-ROOT", viewLifecycleOwner) { requestKey, bundle ->
            model.loadFolders()
        }
        SearchKeyLiveData.get().observe(viewLifecycleOwner) {
            // Repeated values are ignored, and while paused the reload is left to onResume.
            if (model.searchKey.value == it) return@observe
            model.searchKey.value = it
            if (isResumed) {
                model.loadFolders()
            }
        }
    }

    private fun seOnClick() {
        binding.tv2btnDelete.singleClick {
            // The checked items are captured before the dialog opens, so the confirmation acts on
            // exactly this selection.
            val items = reportAdapter.data.filter { it.checked }.toMutableList()
            if (items.isEmpty()) {
                toast( R.string.aaaoption_delete)
                return@singleClick
            }
            val dialog = RemindYesOrNoDialog.getInstance(
                getString(R.string.aaadelete_report),
                getString(R.string.aaare_you_sure)
            )
            dialog.setOnCancelSureListenerDsl{
                actionSure(){
                    var needReloadPreview = false
                    items.forEach {
                        val file = File(it.path)
                        // A path that no longer exists counts as deleted. If the previewed file is
                        // among the removed ones, the preview is reset.
                        if (file.exists() && !file.delete()) {
                            LogPlus.e(TAG, "删除失败: ${it.path}")
                        } else if (model.currPath.value == it.path) {
                            needReloadPreview = true
                        }
                    }
                    if (needReloadPreview) {
                        try {
                            // Calling with no argument passes an empty path, which routes the
                            // preview back to the blank destination.
                            loadLocalPdf()
                        } catch (e: Exception) {
                            LogPlus.e(TAG, "重置预览失败", e)
                        }
                    }
                    model.loadFolders()
                }
            }
            dialog.show(childFragmentManager, "reportDeleteDialog")
        }

        binding.tv2btnExport.singleClick {
            val items = reportAdapter.data.filter { it.checked }.toMutableList()
            if (items.isEmpty()) {
                toast( R.string.chooseItemAlarm)
                return@singleClick
            }
            val paths = items.map { it.path }
            var title = getString(R.string.aaaCopyToUDisk)
            val dialog = UsbCopyDialogFragment.newInstance(
                fileList = paths.toMutableList(),
                targetPath = "NSP3CT/PROJECT/",
                title = title,
                isMove = false,
            )
            FragmentUtil.showDialogFragment(childFragmentManager, dialog, "UsbCopyProgressDialog")
        }
    }

    private fun setupRecyclerView() {

        val gridLayoutManager = GridLayoutManager(requireContext(), 2)
        // Each case returns 2 of the 2 spans, so every view type occupies a whole row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // every item type spans the full row
                return when (reportAdapter.getItemViewType(position)) {
                    2 -> 2
                    3 -> 2
                    else -> 2
                }
            }
        }
        binding.galleryRecyclerView.layoutManager = gridLayoutManager
        binding.galleryRecyclerView.adapter = reportAdapter
        // Tapping an unselected item previews it, while tapping the selected one clears both the
        // preview and the selection.
        reportAdapter.onItemClickListener = { item, position ->
            if (!item.selected.get()) {
                loadLocalPdf(item.path)
                reportAdapter.selectedItem(item.path)
            } else {
                loadLocalPdf()
                reportAdapter.selectedItem("")
            }
        }
        // Results with key "Open" posted to this fragment's parent manager are handled here. A
        // missing "pdf" value becomes "", which clears the preview.
        setFragmentResultListener("Open") { requestKey, bundle ->
            val pdf = bundle.getString("pdf", "")
            LogPlus.e("我收到--->pdf==" + pdf)
            loadLocalPdf(pdf)
        }
    }

    /**
     * Does nothing when path already equals currPath. The destination is chosen by case-sensitive
     * suffix: "x.pdf" goes to the PDF preview, "x.docx" to the DOCX preview, and anything else,
     * including "x.PDF" or "", goes to the blank page.
     */
    fun loadLocalPdf(path: String = "") {
        if (model.currPath.value != path) {
            val fragment =
                childFragmentManager.findFragmentById(R.id.report_pre_navigtion_container) as NavHostFragment
            val navController = fragment.navController
            if (path.endsWith(".pdf")) {
                navController.navigate(R.id.pdfPreFragment, bundleOf("pdfPath" to path))
            } else if (path.endsWith(".docx")) {
                navController.navigate(
                    R.id.docxPoiPreviewFragment,
                    bundleOf("docxPath" to path)
                )
            } else {
                // popBackStack returns false when blankFragment is not on the back stack, and in
                // that case it is navigated to instead.
                if (!navController.popBackStack(R.id.blankFragment, false)) {
                    navController.navigate(R.id.blankFragment)
                }
            }
            // currPath is stored even when it is empty, so a later clear with "" is skipped as a
            // no-op.
            model.currPath.value = path
            model.currPath.value?.let {
                reportAdapter.selectedItem(it)
            }
        }
    }

}
