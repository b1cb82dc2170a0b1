/*
 * Collects a whole number on a digit keypad and hands it to a callback when Enter is pressed.
 * getInstance stores the labels, a starting value and a ceiling in the fragment arguments, and
 * initData reads them back after the dialog is built. The digit, delete and long-press handlers
 * then change currentNumber, and each change goes through updateDisplay. A digit that would take
 * the number past the ceiling is refused with a toast.
 */
package com.alratia.robot.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.alratia.R
import com.alratia.databinding.DialogKeypadDegreeBinding
import com.alratia.robot.base.BaseVbDialogFragment

class KeypadDegreeDialog(private val onEnterNumClick: ((Int) -> Unit) = {}) : BaseVbDialogFragment() {

    private var binding: DialogKeypadDegreeBinding? = null
    private var currentNumber: Int = 0
    private var maxValue: Int = 360 // Default maximum value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onEnterNumClick does not survive recreation, so a restored keypad closes instead of
        // dropping the number.
        if (savedInstanceState != null) dismiss()
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    override fun setWidthScale(): Float {
        return 0.2817f
    }

    override fun setHeightScale(): Float {
        return 0.66574f
    }

    override fun getRootView(): View {
        binding = DialogKeypadDegreeBinding.inflate(LayoutInflater.from(activity))
        return binding!!.root
    }

    override fun doAfterCreateDialog() {
        // initData runs first so the display shows the starting value before any key can change
        // it.
        initData()
        setupClickListeners()
        setupLongClickListeners()
    }

    private fun initData() {
        // With no arguments, the defaults of 0 and 360 stay and the display is not refreshed here.
        arguments?.let { args ->
            val tvStart = args.getString("tvStart")
            val tvEnd = args.getString("tvEnd")
            currentNumber = args.getInt("initialValue", 0)
            maxValue = args.getInt("maxValue", 360)
            binding?.tvStart?.text = tvStart
            binding?.tvEnd?.text = tvEnd
            updateDisplay()
        }
    }

    private fun setupClickListeners() {
        binding?.btn0?.setOnClickListener { appendNumber(0) }
        binding?.btn1?.setOnClickListener { appendNumber(1) }
        binding?.btn2?.setOnClickListener { appendNumber(2) }
        binding?.btn3?.setOnClickListener { appendNumber(3) }
        binding?.btn4?.setOnClickListener { appendNumber(4) }
        binding?.btn5?.setOnClickListener { appendNumber(5) }
        binding?.btn6?.setOnClickListener { appendNumber(6) }
        binding?.btn7?.setOnClickListener { appendNumber(7) }
        binding?.btn8?.setOnClickListener { appendNumber(8) }
        binding?.btn9?.setOnClickListener { appendNumber(9) }
        binding?.btnDel?.setOnClickListener { deleteLastDigit() }
        binding?.btnEnter?.setOnClickListener {
            // The number is delivered before the dialog closes, so the callback receives the final
            // value, including 0.
            onEnterNumClick(currentNumber)
            dismiss()
        }
    }




    override fun doOnDismiss() {
        binding = null
    }


    private fun setupLongClickListeners() {
        // Long press on delete clears the whole number
        binding?.btnDel?.setOnLongClickListener {
            currentNumber = 0
            updateDisplay()
            // Returning true consumes the long press, so the plain click handler on the same
            // button does not also run.
            true
        }
    }

    private fun appendNumber(number: Int) {
        // Shifts the digits left and adds the new one. With 36 and a ceiling of 360, pressing 0
        // gives 360, which is kept, while pressing 1 gives 361, which is refused and leaves 36.
        val newNumber = currentNumber * 10 + number
        if (newNumber <= maxValue) {  // Check against maxValue
            currentNumber = newNumber
            updateDisplay()
        } else {
            // Show warning, e.g., using a Toast
            showMaxValueWarning()
        }
    }


    private fun deleteLastDigit() {
        // Integer division drops the last digit, so 360 becomes 36, 7 becomes 0, and 0 stays 0.
        currentNumber /= 10
        updateDisplay()
    }



    private fun updateDisplay() {
        binding?.edNum?.text = currentNumber.toString()

        // A value equal to the ceiling turns red, and any other value uses the theme's text
        // colour.
        if (currentNumber == maxValue) {
            Color.RED.let { binding?.edNum?.setTextColor(it) }
        } else {
            binding?.edNum?.setTextColor(ContextCompat.getColor(requireContext(), R.color.textcolor))
        }
    }


    private fun showMaxValueWarning() {
        Toast.makeText(
            requireContext(),
            "Max is ${maxValue}",
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared here as well as in doOnDismiss, so it is not held after the view
        // is gone.
        binding = null
    }

    companion object {
        fun getInstance(
            tvStart: String? = null,
            tvEnd: String? = null,
            initialValue: Int = 0,
            maxValue: Int = 360,
            onEnterNumClick: (Int) -> Unit
        ): KeypadDegreeDialog {
            val dialog = KeypadDegreeDialog(onEnterNumClick)
            // These keys must match the ones initData reads. The bundle survives recreation, but
            // the callback passed to the constructor does not.
            val args = Bundle().apply {
                putString("tvStart", tvStart)
                putString("tvEnd", tvEnd)
                putInt("initialValue", initialValue)
                putInt("maxValue", maxValue)
            }
            dialog.arguments = args
            return dialog
        }
    }
}
