/*
 * Shows switches for which PDF pages and slope extras to include, prefilled from the stored
 * PdfExportOptions, and hands the chosen options to onCreatePdf. Changes to the page switches run
 * update(), which keeps Create enabled only while some page is on and enables the slope extras
 * only while the slope page is on. Create saves the selection, dismisses the dialog, then calls
 * back.
 */
package com.alratia.robot.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Switch
import com.alratia.R
import com.alratia.databinding.DialogPdfExportOptionsBinding
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.utils.PdfExportOptions
import com.alratia.robot.utils.adjustSize

class PdfExportOptionsDialog :
    BaseBindingDialogFragment<DialogPdfExportOptionsBinding>() {

    override fun getLayoutId(): Int = R.layout.dialog_pdf_export_options

    /**
     * Set by the caller and held only in this instance; while it is null, Create does nothing.
     */
    var onCreatePdf: ((PdfExportOptions) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustSize(0.7f, 0.7f)
        val options = PdfExportOptions.load()
        // Keys are the page ids read from options.pages, and on Create they are rebuilt from the
        // checked switches.
        val sections = mapOf(
            "report" to binding.swReport,
            "contents" to binding.swContents,
            "project" to binding.swProject,
            "overview" to binding.swOverview,
            "photos" to binding.swPhotos,
            "slope" to binding.swSlope
        )
        val advanced = listOf(binding.swCurve, binding.swTolerance, binding.swGrid)

        sections.forEach { (key, switch) ->
            switch.isChecked = options.pages.contains(key)
        }
        binding.swCurve.isChecked = options.slopeCurve
        binding.swTolerance.isChecked = options.toleranceLines
        binding.swGrid.isChecked = options.gridLines
        binding.cbRemember.isChecked = PdfExportOptions.remembersSelection()

        // Create needs at least one page; slope extras depend on the slope page
        fun update() {
            binding.btnCreate.isEnabled = sections.values.any(Switch::isChecked)
            binding.btnCreate.alpha = if (binding.btnCreate.isEnabled) 1f else 0.4f
            // Extras are only disabled, not cleared, so their checked state is still passed on
            // when slope is off.
            advanced.forEach { it.isEnabled = binding.swSlope.isChecked }
        }
        sections.values.forEach { it.setOnCheckedChangeListener { _, _ -> update() } }
        // Runs once so the initial state matches the loaded options before any switch changes.
        update()

        binding.btnCancel.setOnClickListener { dismiss() }
        binding.btnCreate.setOnClickListener {
            val selected = sections.filterValues(Switch::isChecked).keys.toSet()
            val selectedOptions = PdfExportOptions(
                selected, binding.swCurve.isChecked,
                binding.swTolerance.isChecked, binding.swGrid.isChecked
            )
            // Checked before saving, so a missing callback leaves the stored options untouched.
            val callback = onCreatePdf ?: return@setOnClickListener
            selectedOptions.save(binding.cbRemember.isChecked)
            dismiss()
            callback(selectedOptions)
        }
    }
}
