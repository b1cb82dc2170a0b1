/*
 * Dialog for editing the comment of a DefectItem. On creation it lets the window resize for the
 * soft keyboard and wires the buttons. It also attaches a KeyboardVisibilityHelper that lifts
 * clBottom by the keyboard height, and after 300 ms it focuses autoTv and opens the keyboard. OK
 * writes tvEComment's text into the DefectItem given to the constructor, passes that item to
 * onItemClick and dismisses. The helper is released in onDestroyView.
 */
package com.alratia.robot.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.alratia.databinding.DialogDefectCommentBinding
import com.alratia.robot.base.BaseVbDialogFragment
import com.alratia.robot.helper.KeyboardVisibilityHelper
import com.alratia.robot.model.DefectItem

class DefectCommentDialog(
    private val defectItem: DefectItem = DefectItem(),
    private val onItemClick: (DefectItem) -> Unit = {}
) : BaseVbDialogFragment() {

    // 保存自定义标题
    private var mTitle = "Comment" // 默认标题

    private var binding: DialogDefectCommentBinding? = null
    // Created in setupKeyboardListener and kept only so onDestroyView can clear it.
    private var keyboardHelper: KeyboardVisibilityHelper? = null

    companion object {
        fun getInstance(
            defectItem: DefectItem,
            onItemClick: (DefectItem) -> Unit
        ): DefectCommentDialog {
            return DefectCommentDialog(defectItem, onItemClick)
        }
    }

    override fun getRootView(): View {
        binding = DialogDefectCommentBinding.inflate(LayoutInflater.from(activity))
        return binding!!.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Neither the caller's item nor its callback survives recreation, so a restored dialog
        // closes.
        if (savedInstanceState != null) dismiss()
        // ADJUST_RESIZE shrinks the window above the keyboard instead of panning it, which keeps
        // the resized layout on screen.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        return dialog
    }

    override fun doAfterCreateDialog() {
        initOnClick()
        setupKeyboardListener()
        // Posted on autoTv and delayed 300 ms. The field is made focusable and focused before
        // showKeyboard runs, because showSoftInput targets the focused view.
        binding?.Comment?.binding?.autoTv?.postDelayed({
            binding?.Comment?.binding?.autoTv?.isFocusable = true
            binding?.Comment?.binding?.autoTv?.requestFocus()
            showKeyboard()
        }, 300)
    }

    override fun needKeyBoard(): Boolean = true

    private fun initOnClick() {
        // Calls doOnDismiss directly, which only hides the keyboard; the dialog itself stays open.
        binding?.clBg?.setOnClickListener {
            doOnDismiss()
        }

        binding?.tv2btnOK?.setOnClickListener {
            //读取输入的备注;
            val editText = binding?.tvEComment?.text?.toString();
            // Mutates the caller's DefectItem in place, so the caller's object holds the new
            // comment even if it ignores the callback.
            defectItem.comment = editText!!;

            //todo 重复保存问题？？
            binding?.tv2btnOK?.isEnabled = false
            binding?.tv2btnOK?.isEnabled = true
            // The callback runs before dismiss, while the dialog is still attached.
            onItemClick(defectItem)
            dismiss()
        }
    }

    private fun setupKeyboardListener() {
        keyboardHelper = KeyboardVisibilityHelper(binding!!.root).apply {
            setKeyboardListener(object : KeyboardVisibilityHelper.OnKeyboardVisibilityListener {
                // Hiding always resets the margin to 0, whatever height is reported.
                override fun onVisibilityChanged(isVisible: Boolean, keyboardHeight: Int) {
                    Log.e("TAG", "onVisibilityChanged: visible = $isVisible ,, keyboardHeight = $keyboardHeight")
                    if (isVisible) {
                        // 键盘显示时调整底部布局
                        updateBottomLayoutMargin(keyboardHeight)
                    } else {
                        // 键盘隐藏时恢复底部布局
                        updateBottomLayoutMargin(0)
                    }
                }
            })
        }
    }

    // The margin equals the keyboard height in pixels, so a report of 600 lifts clBottom 600 px
    // and 0 puts it back.
    private fun updateBottomLayoutMargin(keyboardHeight: Int) {
        binding?.clBottom?.apply {
            // 获取当前布局参数
            val layoutParams = layoutParams as? ViewGroup.MarginLayoutParams

            // 设置底部边距
            layoutParams?.bottomMargin = keyboardHeight

            // 应用新的布局参数
            this.layoutParams = layoutParams

            // 强制重新布局
            requestLayout()
        }
    }

    private fun showKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding?.Comment?.binding?.autoTv, InputMethodManager.SHOW_IMPLICIT)
    }

    // Only hides the keyboard, using autoTv's window token; the clBg click reaches this as well.
    override fun doOnDismiss() {
        // 释放键盘焦点
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding?.Comment?.binding?.autoTv?.windowToken, 0)
    }

    override fun onDestroyView() {
        // The helper is released while the root view it was built on still exists.
        keyboardHelper?.clear()
        super.onDestroyView()
    }

    // Touches outside do not cancel, so the comment is kept only through OK.
    override fun isCanceledOnTouchOutside(): Boolean = false
    override fun setWidthScale(): Float = 0.875f
    override fun setHeightScale(): Float = 1f
}
