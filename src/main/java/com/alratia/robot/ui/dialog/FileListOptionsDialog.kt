/*
 * Shows a dialog where the user picks a sort order, a file type filter and an optional from/until
 * date range for one scope. onViewCreated loads the stored FileListOptions for the scope, builds
 * radio buttons whose tags hold their list index, and fills the date fields. Apply checks the
 * dates, maps the checked tags back to an order and a type, saves under the scope, posts a
 * fragment result and dismisses. Date fields are edited through one DatePickerDialog held in
 * dateDialog.
 */
package com.alratia.robot.ui.dialog

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.os.bundleOf
import com.alratia.R
import com.alratia.databinding.DialogFileListOptionsBinding
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.utils.FileListOptions
import com.alratia.robot.utils.adjustSize
import com.alratia.robot.utils.toast
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class FileListOptionsDialog : BaseBindingDialogFragment<DialogFileListOptionsBinding>() {

    /**
     * At most one picker is kept; it is set back to null on dismiss so selectDate can open
     * another.
     */
    private var dateDialog: DatePickerDialog? = null

    override fun onStart() {
        super.onStart()
        adjustSize(0.76f, 0.85f, canceledOnTouchOutside = false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val scope = requireArguments().getString("scope").orEmpty()
        // Index 0 is the empty entry meaning no type filter, so a checked button's index maps
        // straight into this list at Apply.
        val types = listOf("") + requireArguments().getStringArrayList("types").orEmpty()
        val options = FileListOptions.load(scope)

        choices(
            binding.sortChoices, listOf(
                R.string.file_sort_newest, R.string.file_sort_oldest,
                R.string.file_sort_name_asc, R.string.file_sort_name_desc
            ).map(::getString), options.order
        )
        // Labels drop the first character and uppercase the rest, so ".pdf" shows as PDF; a saved
        // extension not in the list gives indexOf -1, coerced to the All entry.
        choices(
            binding.typeChoices,
            types.map { if (it.isEmpty()) getString(R.string.file_filter_all) else it.drop(1).uppercase() },
            types.indexOf(options.extension).coerceAtLeast(0)
        )
        binding.dateFrom.text = options.from
        binding.dateUntil.text = options.until
        binding.dateFrom.setOnClickListener { selectDate(true) }
        binding.dateUntil.setOnClickListener { selectDate(false) }
        binding.btnCancel.setOnClickListener { dismiss() }
        // Reset only changes the widgets; nothing is stored until Apply.
        binding.btnReset.setOnClickListener {
            binding.sortChoices.check(binding.sortChoices.getChildAt(0).id)
            binding.typeChoices.check(binding.typeChoices.getChildAt(0).id)
            binding.dateFrom.text = ""
            binding.dateUntil.text = ""
        }
        binding.btnApply.setOnClickListener {
            val from = binding.dateFrom.text.toString().trim()
            val until = binding.dateUntil.text.toString().trim()
            val fromDate = FileListOptions.parseDate(from)
            val untilDate = FileListOptions.parseDate(until)
            // && binds tighter than ||, so this rejects a non-empty field that fails to parse, or
            // a from date later than until; an empty field leaves that end open.
            if (from.isNotEmpty() && fromDate == null || until.isNotEmpty() && untilDate == null ||
                fromDate != null && untilDate != null && fromDate > untilDate
            ) {
                toast(R.string.file_filter_invalid_date, 2)
                return@setOnClickListener
            }
            // The tag set in choices is the index, which for sorting is used directly as the order
            // value.
            val order = binding.sortChoices.findViewById<RadioButton>(binding.sortChoices.checkedRadioButtonId).tag as Int
            val index = binding.typeChoices.findViewById<RadioButton>(binding.typeChoices.checkedRadioButtonId).tag as Int
            FileListOptions(order, types[index], from, until).save(scope)
            // The bundle is empty, so a listener gets the new options only through what save
            // stored for the scope.
            parentFragmentManager.setFragmentResult("FileListOptions", Bundle())
            dismiss()
        }
    }

    private fun choices(group: RadioGroup, items: List<String>, selected: Int) {
        // Each button gets a generated id so the RadioGroup can track it.
        items.forEachIndexed { index, label ->
            val radio = RadioButton(requireContext()).apply {
                id = View.generateViewId()
                tag = index
                text = label
                textSize = 18f
                setTextColor(resources.getColor(R.color.textcolor, null))
                setButtonDrawable(R.drawable.custom_checkbox_selector)
                minHeight = (48 * resources.displayMetrics.density).toInt()
            }
            group.addView(radio)
            if (index == selected) group.check(radio.id)
        }
    }

    private fun selectDate(isFromDate: Boolean) {
        // Returns while a picker is already showing, so only one is open at a time.
        if (dateDialog?.isShowing == true) return
        val target = if (isFromDate) binding.dateFrom else binding.dateUntil
        val calendar = Calendar.getInstance()
        // Starts at the field's current date, or today when the field is empty or does not parse.
        FileListOptions.parseDate(target.text.toString())?.let { calendar.timeInMillis = it }
        dateDialog = DatePickerDialog(requireContext(), R.style.FileFilterDatePickerTheme, {
                // Calendar months are zero-based, so month 0 is written as 01.
                _, year, month, day -> target.text = String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, day)
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).apply {
            setTitle(if (isFromDate) R.string.file_filter_from else R.string.file_filter_until)
            // Bounds this picker by the other field's date, so from cannot be picked after until
            // or until before from.
            if (isFromDate) FileListOptions.parseDate(binding.dateUntil.text.toString())?.let { datePicker.maxDate = it }
            else FileListOptions.parseDate(binding.dateFrom.text.toString())?.let { datePicker.minDate = it }
            // The neutral button clears the field, leaving that end of the range open.
            setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.file_filter_reset)) { _, _ -> target.text = "" }
            setCanceledOnTouchOutside(false)
            setOnDismissListener { dateDialog = null }
            show()
        }
    }

    /**
     * Closes a picker left open so it does not outlive the view whose fields it writes.
     */
    override fun onDestroyView() {
        dateDialog?.dismiss()
        dateDialog = null
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.dialog_file_list_options

    companion object {
        fun newInstance(scope: String, types: List<String>) =
            FileListOptionsDialog().apply { arguments = bundleOf("scope" to scope, "types" to ArrayList(types)) }
    }
}
