/*
 * Shows the PDF named by the pdfPath navigation argument as pages swiped vertically in a
 * ViewPager2. onViewCreated rejects a missing or empty file, opens it read-only, wraps it in a
 * PdfRenderer and gives that renderer to PdfPreViewAdapter. A page-change callback writes "current
 * / total" into the view model's pageInfo, which the bound layout shows. The renderer is state
 * shared by the adapter, the callback and the teardown code. onDestroyView unregisters the
 * callback and detaches the adapter before releasePdfRenderer closes it.
 */
package com.alratia.robot.ui.fragments.report

import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.widget.ViewPager2
import com.alratia.R
import com.alratia.databinding.FragmentPdfPreBinding
import com.alratia.robot.ui.adapter.PdfPreViewAdapter
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.fragments.HmxReportViewModel
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus
import java.io.File

class PdfPreFragment : BaseBindingFragment<FragmentPdfPreBinding>() {
    /**
     * Set only once a renderer is built, and reset to null on release; the callback reads it with
     * a null-safe call.
     */
    var pdfRenderer: PdfRenderer? = null

    val args: PdfPreFragmentArgs by navArgs()
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Position is zero-based, so selecting position 0 of a 5-page file shows "1  / 5".
            model.pageInfo.value = "${position + 1}  / ${pdfRenderer?.pageCount}"
        }
    }

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentPdfPreBinding {
        return FragmentPdfPreBinding::inflate
    }
    val model: HmxReportViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.model = model
        binding.viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        binding.viewPager.isUserInputEnabled = true
        // Placeholder shown until a file opens; it stays if the file check or the open fails.
        model.pageInfo.value = "0  / 0"
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        LogPlus.e("我来了===>pdf==" + args.pdfPath)
        val pdfFile = File(args.pdfPath)
        // A missing or zero-length file gets a toast and an early return, so no descriptor or
        // renderer is created.
        if (!pdfFile.exists() || pdfFile.length() <= 0) {
            toast(R.string.report_preview_failed)
            return
        }
        var fileDescriptor: ParcelFileDescriptor? = null
        try {
            fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            pdfRenderer = PdfRenderer(fileDescriptor)
            val renderer = pdfRenderer
            LogPlus.e("PDF preview pageCount=${renderer?.pageCount}")
            // The !! holds here because pdfRenderer was assigned on the line above, and the
            // constructor either returned or threw.
            binding.viewPager.adapter = PdfPreViewAdapter(renderer!!)
            // A zero-page document shows "0  / 0"; otherwise the count starts at page 1, e.g. "1
            // / 12".
            model.pageInfo.value = "${if (renderer.pageCount > 0) 1 else 0}  / ${renderer.pageCount}"
        } catch (e: Exception) {
            // Once the renderer exists it owns the descriptor; otherwise close the descriptor directly
            if (pdfRenderer == null) {
                runCatching { fileDescriptor?.close() }.onFailure { closeError ->
                    LogPlus.e("PDF file descriptor close failed:" + closeError.message)
                }
            } else {
                // Any failure after the renderer exists, such as building the adapter, goes
                // through releasePdfRenderer, which also closes the descriptor.
                releasePdfRenderer()
            }
            LogPlus.e("PDF打开失败:" + e.message)
            toast(R.string.report_preview_failed)
            return
        }
    }

    override fun onDestroyView() {
        // Uses the nullable binding because the view binding may already be gone at this point.
        bindingSafe?.viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        bindingSafe?.viewPager?.adapter = null
        // Closes the renderer only after the adapter is detached, then calls super last.
        releasePdfRenderer()
        super.onDestroyView()
    }

    private fun releasePdfRenderer() {
        // Returns early when already released, so a release from the catch block followed by
        // onDestroyView closes the renderer only once.
        val renderer = pdfRenderer ?: return
        pdfRenderer = null
        // Close errors are logged and not rethrown, so teardown continues.
        runCatching { renderer.close() }.onFailure { closeError ->
            LogPlus.e("PDF renderer close failed:" + closeError.message)
        }
    }
}
