/*
 * Shows a comment-entry screen for a defect: it seeds a fragment-scoped DefectConfigurViewModel
 * from the DEFECT and TITLE navigation arguments and routes the typed text onward when OK is
 * pressed. onViewCreated binds the model, wires the buttons and the keyboard listener, then after
 * 300 ms focuses the text field and raises the soft keyboard. On OK, the STANDARD argument decides
 * whether the text is stored as comment or mainCode and whether navigation goes to the position or
 * picture screen. With no standard, the text is instead posted as a "DISSIM" fragment result to
 * the grandparent fragment. A keyboard helper lifts the bottom bar by the keyboard height, and
 * onDestroyView hides the keyboard and clears the helper.
 */
package com.alratia.robot.ui.fragments.defectProcess

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.alratia.R
import com.alratia.databinding.DialogDefectCommentBinding
import com.alratia.robot.helper.KeyboardVisibilityHelper
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel

class InputCommentFragment : BaseBindingFragment<DialogDefectCommentBinding>() {
    /**
     * Created in setupKeyboardListener and cleared in onDestroyView; it stays null until
     * onViewCreated has run.
     */
    var keyboardHelper: KeyboardVisibilityHelper? = null

    val args: InputCommentFragmentArgs by navArgs()
    val model: DefectConfigurViewModel by viewModels()
    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> DialogDefectCommentBinding =
        DialogDefectCommentBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.model = model

        // The same DEFECT object is later changed in place by the OK handler and passed on as
        // DEFECT, so seeding must happen before any click; if DEFECT is null the later writes are
        // skipped and null is forwarded.
        model.defectItem.value = args.DEFECT
        model.titleTxt.value = args.TITLE

        initOnClick()
        setupKeyboardListener()


        // Focus and showKeyboard are deferred by 300 ms through clBottom's message queue;
        // bindingSafe is read again inside the runnable, so a view that is gone by then makes the
        // call do nothing.
        bindingSafe?.clBottom?.postDelayed({
            bindingSafe?.Comment?.binding?.autoTv?.apply {
                isFocusable = true
                requestFocus()
                showKeyboard()
            }
        }, 300)


    }


    companion object {
        fun getInstance(): InputCommentFragment {
            return InputCommentFragment()
        }
    }

    private fun initOnClick() {

        // Only a DialogFragment grandparent is dismissed; in any other hierarchy this button does
        // nothing.
        binding.tv2btnCancel.setOnClickListener {

            // 부모의 부모 프래그먼트가 다이얼로그면 닫기
            val parentFrag = parentFragment?.parentFragment
            if (parentFrag is DialogFragment) {
                parentFrag.dismiss()
            }
        }


        binding.tv2btnOK.setOnClickListener {
            val std = args.STANDARD

            // With no STANDARD, the text goes out under request key "DISSIM" as "FREETEXT", which
            // may be null, and this handler neither navigates nor dismisses.
            if (std != null) {
                when {
                    // 케이스 1: 표준 있음, code == "15"
                    std.code == "15" -> {
                        // 1-1) 타이틀이 전용 리소스와 일치하면
                        if (args.TITLE == resources.getString(R.string.aaaComment)) {
                            // orEmpty means a null text still overwrites the comment with an empty
                            // string.
                            model.defectItem.value?.comment = model.commentText.value.orEmpty()
                            findNavController().navigate(
                                InputCommentFragmentDirections
                                    .actionInputCommentFragmentToDefectPictureFragment(
                                        STANDARD = std,
                                        DEFECT = model.defectItem.value
                                    )
                            )
                        }
                        // 1-2) 그 외의 경우
                        else {
                            // Unlike the comment branches, a null text leaves mainCode untouched,
                            // and the text is stored as mainCode rather than comment.
                            model.commentText.value?.let { newText ->
                                model.defectItem.value?.mainCode = newText
                            }
                            findNavController().navigate(
                                InputCommentFragmentDirections
                                    .actionInputCommentFragmentToDefectPositionFragment(
                                        STANDARD = std,
                                        DEFECT = model.defectItem.value
                                    )
                            )

                        }
                    }
                    // ② 표준은 있는데 code가 "15"가 아니면
                    else -> {

                        model.defectItem.value?.comment = model.commentText.value.orEmpty()
                        // For any code other than "15", clocked chooses the next screen: for
                        // example, code "3" with clocked false stores the comment and opens the
                        // picture screen, while clocked true opens the position screen.
                        if (std.clocked) {
                            findNavController().navigate(
                                InputCommentFragmentDirections
                                    .actionInputCommentFragmentToDefectPositionFragment(
                                        STANDARD = std,
                                        DEFECT = model.defectItem.value
                                    )
                            )

                        } else {
                            findNavController().navigate(
                                InputCommentFragmentDirections.actionInputCommentFragmentToDefectPictureFragment(
                                    STANDARD = std,
                                    DEFECT = model.defectItem.value
                                )
                            )

                        }
                    }
                }
            }
            // ③ 표준 자체가 없으면
            else {
                // 자유텍스트를 DISSIM 결과로 전달
                (parentFragment?.parentFragment)?.setFragmentResult(
                    "DISSIM",
                    bundleOf("FREETEXT" to model.commentText.value)
                )

            }
        }
    }


    //====== Clear Focus On Touch Outside =======
    private fun setupKeyboardListener() {
        // The listener turns keyboard visibility into a bottom margin: the keyboard height while
        // it is shown and 0 once it is hidden.
        keyboardHelper = KeyboardVisibilityHelper(binding.root)
        keyboardHelper?.setKeyboardListener(object :
            KeyboardVisibilityHelper.OnKeyboardVisibilityListener {
            override fun onVisibilityChanged(visible: Boolean, keyboardHeight: Int) {
                Log.e("TAG", "onVisibilityChanged: visible = $visible ,, keyboardHeight = $keyboardHeight")
                if (visible) {
                    updateBottomLayoutMargin(keyboardHeight)
                } else {
                    updateBottomLayoutMargin(0)
                }
            }
        })

        // Set touch listener on root
        bindingSafe?.root?.setOnTouchListener { globalV, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // The click is registered and then the field loses focus and the keyboard is
                // hidden on every touch-down anywhere on the root.
                globalV.performClick()
                bindingSafe?.Comment?.binding?.autoTv?.clearFocus()

                // Hide keyboard
                val imm =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(globalV.windowToken, 0)
            }
            // Returning false leaves the touch unconsumed, so normal handling of the event still
            // goes on.
            false

        }
    }

    /**
     * If clBottom has margin layout params, a keyboard height of 840 px gives bottomMargin 840,
     * which lifts the bar above the keyboard, and 0 puts it back at the bottom edge.
     */
    private fun updateBottomLayoutMargin(keyboardHeight: Int) {
        bindingSafe?.clBottom?.let { clBottomBar ->
            val params =
                clBottomBar.layoutParams as? ViewGroup.MarginLayoutParams


            params?.bottomMargin = keyboardHeight
            clBottomBar.layoutParams = params
            clBottomBar.requestLayout()
        }
    }

    override fun onDestroyView() {
        // The keyboard is hidden with the field's window token before super.onDestroyView is
        // called, and the hide is skipped when the field or its token is absent.
        val imm =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        bindingSafe?.Comment?.binding?.autoTv?.windowToken?.let { token ->
            imm.hideSoftInputFromWindow(token, 0)
        }
        keyboardHelper?.clear()
        super.onDestroyView()
    }

    /**
     * SHOW_IMPLICIT makes this an implicit request, and nothing happens if the binding or the
     * field is unavailable.
     */
    private fun showKeyboard() {
        val imm =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        bindingSafe?.Comment?.binding?.autoTv?.let { editText ->
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

}
