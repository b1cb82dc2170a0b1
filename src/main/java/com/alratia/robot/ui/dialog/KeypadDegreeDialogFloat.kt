/*
 * Number keypad dialog that builds a Float from digit taps and hands it to a callback on Enter.
 * The factory stores titles, start value, limit and decimal settings in the arguments bundle, and
 * initData reads them once the dialog is created. The click listeners then route each key through
 * appendNumber or deleteLastDigit, which edit the text in edNum and keep currentNumber in step
 * with it, while updateDisplay rewrites edNum from currentNumber. The fristed flag, shared by
 * these paths, makes the first digit after opening or a reset replace the shown value instead of
 * extending it.
 */
package com.alratia.robot.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.alratia.databinding.DialogKeypadDegreeFloatBinding
import com.alratia.robot.base.BaseVbDialogFragment
import com.alratia.robot.utils.NumberUtil
import java.util.Locale

/**
 * The callback is a constructor argument, so it exists only on the instance built by getInstance;
 * the default does nothing.
 */
class KeypadDegreeDialogFloat(
    private val onEnterNumClick: (Float) -> Unit = { _ -> }
) : BaseVbDialogFragment() {

    private var binding: DialogKeypadDegreeFloatBinding? = null

    // True only when initData read a positive decimal setting; it selects the rounded display
    // branch in updateDisplay.
    private var mIsFloatNum: Boolean = false
    // Read from the "isFloatNum" key; appendNumber compares the length of the fraction against
    // log10 of this value.
    private var mFloatDecimalNum: Int = 0
    private var mFixedDecimalPlaces: Int = -1 // 固定小数位数，-1表示不使用

    // 状态变量
    private var currentNumber: Float = 0f
    private var maxValue: Float = 360f

    // Cleared after the first key that appendNumber accepts and by deleteLastDigit; raised again
    // by doAfterCreateDialog and by the zero key in fixed-decimal mode.
    var fristed: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onEnterNumClick does not survive recreation, so a restored keypad closes instead of
        // dropping the number.
        if (savedInstanceState != null) dismiss()
    }

    override fun getRootView(): View {
        val from = LayoutInflater.from(activity)
        binding = DialogKeypadDegreeFloatBinding.inflate(from)
        return binding!!.root
    }

    override fun doAfterCreateDialog() {
        initData()
        setupClickListeners()
        setupLongClickListeners()
        // Set after initData so the preset value shown is treated as replaceable.
        fristed = true
    }

    private fun initData() {
        arguments?.let { bundle ->
            val tvStart = bundle.getString("tvStart")
            val tvEnd = bundle.getString("tvEnd")
            // Absent keys fall back to 0 and 360, matching the factory defaults.
            currentNumber = bundle.getFloat("initialValue", 0f)
            maxValue = bundle.getFloat("maxValue", 360f)
            mFloatDecimalNum = bundle.getInt("isFloatNum", 0)
            mFixedDecimalPlaces = bundle.getInt("fixedDecimalPlaces", -1) // 获取固定小数位数
            if (mFloatDecimalNum > 0) mIsFloatNum = true

            // 设置界面文本
            binding?.tvStart?.text = tvStart
            binding?.tvEnd?.text = tvEnd

            // 更新显示
            updateDisplay()
        }
    }

    private fun setupClickListeners() {
        // 数字按钮
        binding?.btn0?.setOnClickListener { appendNumber("0") }
        binding?.btn1?.setOnClickListener { appendNumber("1") }
        binding?.btn2?.setOnClickListener { appendNumber("2") }
        binding?.btn3?.setOnClickListener { appendNumber("3") }
        binding?.btn4?.setOnClickListener { appendNumber("4") }
        binding?.btn5?.setOnClickListener { appendNumber("5") }
        binding?.btn6?.setOnClickListener { appendNumber("6") }
        binding?.btn7?.setOnClickListener { appendNumber("7") }
        binding?.btn8?.setOnClickListener { appendNumber("8") }
        binding?.btn9?.setOnClickListener { appendNumber("9") }
        binding?.btnPoint?.setOnClickListener { appendNumber(".") }

        // 功能按钮
        binding?.btnZero?.setOnClickListener {
            currentNumber = 0f
            // With fixed decimals the display is reformatted (e.g. "0.00") and fristed is raised
            // so the next digit replaces it; otherwise the plain "0" is replaced by appendNumber's
            // leading-zero rule.
            if (mFixedDecimalPlaces >= 0)
            {
                updateDisplay()
                fristed = true
            }
            else
            {
                binding?.edNum?.setText("0")
            }
        }

        binding?.btnDel?.setOnClickListener {
            deleteLastDigit()
        }

        binding?.btnEnter?.setOnClickListener {
            // Passes currentNumber, not the text, so a clamped entry reports maxValue.
            onEnterNumClick(currentNumber)
            dismiss()
        }
    }

    private fun setupLongClickListeners() {
        // 长按删除按钮清空
        binding?.btnDel?.setOnLongClickListener {
            currentNumber = 0f
            updateDisplay()
            true
        }
    }

    private fun appendNumber(number: String) {
        // While fristed, the existing text is ignored and the checks below see an empty string, so
        // a leading point is dropped; a second point is always dropped.
        var currentText: String? = if (fristed) "" else binding?.edNum?.text?.toString() ?: ""

        // 避免重复小数点
        if (currentText!!.isEmpty() && number == ".") {
            return
        } else if (currentText.contains(".") && number == ".") {
            return
        }
        else if (currentText.contains(".") && !currentText.endsWith(".")) {
            // 小数位数超出时去掉最后一位
            val str = currentText.substring(currentText.indexOf("."))
            // str keeps the point, so with mFloatDecimalNum 100 the limit is log10(100)=2: for
            // "1.25", str ".25" has length 3, the last digit is cut, and pressing 7 gives "1.27",
            // replacing the final decimal instead of adding one.
            if (str.length > Math.log10(mFloatDecimalNum.toDouble()))
                {
                    currentText = currentText.substring(0, currentText.length - 1)
                }
        }

        // 处理初始状态（0）
        if (currentText == "0" && number != ".") {
            currentText = number
        } else {
            currentText += number
        }

        binding?.edNum?.setText(currentText)

        // 更新当前数字
        val newValue = try {
            currentText.toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
            0f
        }
        // Reaching the limit counts too: typing 360 with maxValue 360 shows "360.0" and a toast.
        if (newValue >= maxValue) {
            showMaxValueWarning()
            binding?.edNum?.setText(maxValue.toString())
            currentNumber = maxValue
        } else {
            currentNumber = newValue
        }
        if (fristed) fristed = false
    }

    private fun deleteLastDigit() {
        val currentText = binding?.edNum?.text?.toString() ?: ""
        // Shortening keeps the raw text without reformatting; removing the only character shows
        // "0" and sets currentNumber to 0.
        if (currentText.length > 1) {
            val newText = currentText.substring(0, currentText.length - 1)
            binding?.edNum?.setText(newText)
            fristed = false

            // If the shortened text does not parse, currentNumber keeps its previous value.
            try {
                currentNumber = newText.toFloat()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            currentNumber = 0f
            binding?.edNum?.setText("0")
        }
    }

    private fun updateDisplay() {
        // Fixed decimals take priority over mIsFloatNum; Locale.US forces a point separator, which
        // appendNumber and toFloat rely on, e.g. 2 places turn 90 into "90.00".
        if (mFixedDecimalPlaces >= 0) {
            // 使用固定小数位格式化
            binding?.edNum?.setText(String.format(Locale.US, "%.${mFixedDecimalPlaces}f", currentNumber))
        } else if (mIsFloatNum) {
            // A result that parses to 0 shows "0", and a currentNumber equal to its whole part
            // shows without decimals, e.g. 90.0 shows "90".
            val s = NumberUtil.getDecimalDit(currentNumber, mFloatDecimalNum).toString()
            // 格式化显示
            val displayText = if (s.toFloat() == 0f) {
            "0"
        } else if (currentNumber == s.toFloat().toInt().toFloat()) {
            // 如果是整数，不显示小数点
            s.toFloat().toInt().toString()
        } else {
            // 否则显示原始值
                s.toString()
        }

            binding?.edNum?.setText(displayText)
        } else {
            // Without decimal settings the value is truncated, so 12.7 shows "12".
            val displayText = currentNumber.toInt().toString()
            binding?.edNum?.setText(displayText)
        }
    }

    private fun showMaxValueWarning() {
        Toast.makeText(
            requireContext(),
            "Max is $maxValue",
            Toast.LENGTH_SHORT
        ).show()
    }

    // Both dismissal and view destruction clear binding; the listeners use safe calls, so they do
    // nothing afterwards.
    override fun doOnDismiss() {
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun setWidthScale(): Float = 0.2817f

    override fun setHeightScale(): Float = 0.66574f

    override fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    companion object {
        /**
         * 创建实例
         * @param tvStart 开始标题
         * @param tvEnd 结束标题
         * @param initialValue 初始值
         * @param maxValue 最大值
         * @param onEnterNumClick 确认回调
         */
        fun getInstance(
            tvStart: String? = null,
            tvEnd: String? = null,
            initialValue: Float = 0f,
            maxValue: Float = 360f,
            floatDecimalNum: Int = 0,
            fixedDecimalPlaces: Int = -1, // 固定小数位数
            onEnterNumClick: (Float) -> Unit
        ): KeypadDegreeDialogFloat {
            // The decimal count is stored under "isFloatNum" and read back by initData under the
            // same key.
            return KeypadDegreeDialogFloat(onEnterNumClick).apply {
                arguments = Bundle().apply {
                    putString("tvStart", tvStart)
                    putString("tvEnd", tvEnd)
                    putFloat("initialValue", initialValue)
                    putFloat("maxValue", maxValue)
                    putInt("isFloatNum",floatDecimalNum)
                    putInt("fixedDecimalPlaces", fixedDecimalPlaces) // 传递固定小数位数
                }
            }
        }
    }
}
