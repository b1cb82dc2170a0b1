/*
 * Builds a confirm dialog from the title, message, sure label and cancelable flag that getInstance
 * stores in its arguments. Button taps go to an OnDialogFragmentClickListener, which is set
 * afterwards through the setter.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.alratia.databinding.DialogRemindYesNoBinding

/**
 * A title, a message and sure/cancel buttons; either button closes the dialog after telling the
 * listener.
 */
class DialogNormalFragment : DialogFragment() {
    /**
     * This is optional; when it is null, a tap on either button only closes the dialog.
     */
    private var listener: OnDialogFragmentClickListener? = null

    fun setOnDialogFragmentClickListener(listener: OnDialogFragmentClickListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // When this is false, back presses and outside taps do nothing, so only the buttons can
        // close the dialog.
        isCancelable = args.getBoolean(KEY_CANCELABLE)
        val binding = DialogRemindYesNoBinding.inflate(inflater, container, false)
        binding.tvRemindTitle.text = args.getString(KEY_TITLE)
        binding.tvRemindMessage.text = args.getString(KEY_MESSAGE)
        binding.tv2BtnSureRemind.text = args.getString(KEY_SURE)
        binding.tv2BtnSureRemind.setOnClickListener {
            listener?.sure()
            dismiss()
        }
        // No cancel label is passed in, so this button keeps whatever text the layout gives it.
        binding.tv2BtnCandelRemind.setOnClickListener {
            listener?.cancel()
            dismiss()
        }
        return binding.root
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"
        private const val KEY_SURE = "sure"
        private const val KEY_CANCELABLE = "cancelable"

        fun getInstance(title: String, message: String, sureText: String, cancelable: Boolean): DialogNormalFragment {
            return DialogNormalFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putString(KEY_MESSAGE, message)
                    putString(KEY_SURE, sureText)
                    putBoolean(KEY_CANCELABLE, cancelable)
                }
            }
        }
    }
}
