/*
 * Builds an edit dialog from the title, starting text, button labels and cancelable flag that
 * getInstance puts in its arguments. The result goes to a listener that is set separately on each
 * instance through its setter. With no listener set, both buttons still close the dialog.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.alratia.databinding.DialogEditNormalBinding

/**
 * A title and one text field with sure/cancel buttons; sure hands the text to the listener.
 */
class DialogEdtNormalFragment : DialogFragment() {
    /**
     * next_step gets the field's text as it stands when sure is tapped.
     */
    interface OnEdtDialogItemClickListener {
        fun next_step(msg: String)
        fun cancel()
    }

    private var listener: OnEdtDialogItemClickListener? = null

    fun setOnEdtDialogItemClickListener(listener: OnEdtDialogItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This throws if the fragment was not built through getInstance.
        val args = requireArguments()
        // When this is false, back presses and outside taps leave the dialog open, so only the two
        // buttons close it.
        isCancelable = args.getBoolean(KEY_CANCELABLE)
        val binding = DialogEditNormalBinding.inflate(inflater, container, false)
        binding.tvTitle.text = args.getString(KEY_TITLE)
        binding.edtMessage.setText(args.getString(KEY_TEXT))
        binding.normalDialogSure.text = args.getString(KEY_SURE)
        binding.normalDialogCancel.text = args.getString(KEY_CANCEL)
        binding.normalDialogSure.setOnClickListener {
            listener?.next_step(binding.edtMessage.text.toString())
            dismiss()
        }
        binding.normalDialogCancel.setOnClickListener {
            listener?.cancel()
            dismiss()
        }
        return binding.root
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_TEXT = "text"
        private const val KEY_SURE = "sure"
        private const val KEY_CANCEL = "cancel"
        private const val KEY_CANCELABLE = "cancelable"

        /**
         * Every value goes into the argument bundle, which the fragment keeps across recreation;
         * the listener is not part of it.
         */
        fun getInstance(title: String, text: String, sureText: String, cancelText: String, cancelable: Boolean): DialogEdtNormalFragment {
            return DialogEdtNormalFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putString(KEY_TEXT, text)
                    putString(KEY_SURE, sureText)
                    putString(KEY_CANCEL, cancelText)
                    putBoolean(KEY_CANCELABLE, cancelable)
                }
            }
        }
    }
}
