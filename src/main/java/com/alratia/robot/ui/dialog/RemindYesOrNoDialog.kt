/*
 * A two-button confirm dialog fragment that gets its texts and size from an arguments bundle built
 * by the getInstance overloads. onViewCreated sizes the window, fills the texts and wires the
 * buttons. onResume waits for the first layout pass, then lays the buttons out side by side or
 * stacked. A button tap sets mIsPress, dismisses the dialog, then notifies both listener kinds.
 * onDismiss tells the Plus listener cancelWithouPrss only when no button set mIsPress first.
 */
package com.alratia.robot.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.Layout
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.alratia.R
import com.alratia.databinding.DialogRemindYesNoBinding
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.base.impls.OnCancelSureListenerPlus
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.utils.Debug
import com.alratia.robot.utils.adjustSize
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class RemindYesOrNoDialog : BaseBindingDialogFragment<DialogRemindYesNoBinding>() {
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    private var onCancelSureListener: OnCancelSureListener? = null
    private var onCancelSureListenerPlus: OnCancelSureListenerPlus? = null
    /**
     * True once a button tap closes the dialog, so onDismiss skips cancelWithouPrss; reset in
     * onResume.
     */
    private var mIsPress = false
    /**
     * Countdown for auto cancel, reset to 6 by initTimer. It drops by one per one-second tick, and
     * the dialog closes once it goes below zero, on the seventh tick (about 7 s).
     */
    private var mAllShowTime = 6

    override fun getLayoutId(): Int {
        return R.layout.dialog_remind_yes_no
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()
        val viewWidth = arguments.getFloat(ARG_VIEW_WIDTH, 0f)
        val viewHeight = arguments.getFloat(ARG_VIEW_HEIGHT, 0f)
        // A missing argument reads as 0f, so if either size is absent the fixed fallback
        // adjustSize(0.4f, -1f) is used.
        if (viewWidth == 0f || viewHeight == 0f) {
            adjustSize(0.4f, -1f)
        } else {
            adjustSize(viewWidth, viewHeight)
        }
        doAfterCreateDialog()
    }

    override fun onStart() {
        super.onStart()
        // Only outside taps are blocked; back can still close the dialog, which reaches onDismiss
        // with mIsPress false.
        dialog?.setCanceledOnTouchOutside(false)
    }

    fun setOnCancelSureListener(onCancelSureListener: OnCancelSureListener?) {
        this.onCancelSureListener = onCancelSureListener
    }

    fun setOnCancelSureListenerPlus(onCancelSureListenerPlus: OnCancelSureListenerPlus?) {
        this.onCancelSureListenerPlus = onCancelSureListenerPlus
    }

    /**
     * Notifies cancel before dismissing but leaves mIsPress false, so the Plus listener also gets
     * cancelWithouPrss from onDismiss.
     */
    fun setMyDismiss() {
        onCancelSureListener?.cancel()
        onCancelSureListenerPlus?.cancel()
        safeDismiss()
    }

    /**
     * Wraps the builder in a plain OnCancelSureListener, ignoring the sure model, and returns this
     * for chaining; the Plus listener is not touched.
     */
    fun setOnCancelSureListenerDsl(block: OnCancelSureListenerDslBuilder.() -> Unit): RemindYesOrNoDialog {
        val builder = OnCancelSureListenerDslBuilder().apply(block)
        setOnCancelSureListener(object : OnCancelSureListener {
            override fun cancel() = builder.onCancel()
            override fun sure(model: Any?) = builder.onSure()
        })
        return this
    }

    override fun onResume() {
        super.onResume()
        mIsPress = false
        // The action row has no width until it is laid out. The listener removes itself first, so
        // the layout-param changes in adjustActionButtonLayout do not trigger it again.
        binding.layoutRemindActions.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding.layoutRemindActions.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    adjustActionButtonLayout()
                }
            },
        )
    }

    private fun doAfterCreateDialog() {
        val arguments = requireArguments()
        val title = arguments.getString(ARG_TITLE)
        val message = arguments.getString(ARG_MESSAGE)
        val sureText = arguments.getString(ARG_SURE_TEXT)
        val cancelText = arguments.getString(ARG_CANCEL_TEXT)
        val isAutoCancel = arguments.getBoolean(ARG_AUTO_CANCEL, false)

        // A null title keeps the layout's text; a null or empty message leaves the message view's
        // visibility as the layout sets it.
        if (title != null) {
            binding.tvRemindTitle.text = title
        }
        if (!message.isNullOrEmpty()) {
            binding.tvRemindMessage.text = message
            binding.tvRemindMessage.visibility = View.VISIBLE
        }
        // Null or empty button texts fall back to string resources.
        binding.tv2BtnSureRemind.text = if (sureText.isNullOrEmpty()) getString(R.string.sure) else sureText
        binding.tv2BtnSureRemind.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_remind_check_small, 0, 0, 0)
        binding.tv2BtnCandelRemind.text = if (cancelText.isNullOrEmpty()) getString(R.string.cancel) else cancelText
        binding.tv2BtnCandelRemind.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_remind_cross_small, 0, 0, 0)
        if (isAutoCancel) {
            initTimer()
        }
        binding.tv2BtnSureRemind.setOnClickListener(::onClick)
        binding.tv2BtnCandelRemind.setOnClickListener(::onClick)
    }

    // Stacks the action buttons vertically when they don't fit side by side.
    private fun adjustActionButtonLayout() {
        val actionsLayout = binding.layoutRemindActions
        // Space inside the row's padding; zero or less means it is not measured yet, so nothing
        // changes.
        val actionWidth = actionsLayout.width - actionsLayout.paddingStart - actionsLayout.paddingEnd
        if (actionWidth <= 0) return

        val sureButton = binding.tv2BtnSureRemind
        val cancelButton = binding.tv2BtnCandelRemind
        val buttonGap = dpToPx(ACTION_BUTTON_GAP_DP)
        val minButtonWidth = dpToPx(MIN_ACTION_BUTTON_WIDTH_DP)
        // Both buttons share the widest measured width, at least 80dp. Example at density 2:
        // widths 150 and 120 px, minimum 160 px, gap 20 px gives 2*160+20 = 340; a 300 px row
        // stacks them.
        val expectedButtonWidth = max(
            measureActionButtonWidth(sureButton),
            max(measureActionButtonWidth(cancelButton), minButtonWidth),
        )
        val shouldStackActions = expectedButtonWidth * 2 + buttonGap > actionWidth
        val actualButtonWidth = if (shouldStackActions) {
            // When stacked, each button is capped at the row width, e.g. a 400 px button in a 300
            // px row becomes 300 px.
            min(expectedButtonWidth, actionWidth)
        } else {
            expectedButtonWidth
        }

        actionsLayout.orientation = if (shouldStackActions) {
            LinearLayout.VERTICAL
        } else {
            LinearLayout.HORIZONTAL
        }
        actionsLayout.gravity = if (shouldStackActions) Gravity.CENTER_HORIZONTAL else Gravity.CENTER_VERTICAL
        updateActionButtonParams(sureButton, actualButtonWidth)
        updateActionButtonParams(cancelButton, actualButtonWidth)
        // Stacked, the gap view is a fixed vertical spacer; side by side, weight 1 lets it take
        // the spare space between the buttons.
        binding.viewRemindActionGap.layoutParams = if (shouldStackActions) {
            LinearLayout.LayoutParams(1, buttonGap)
        } else {
            LinearLayout.LayoutParams(0, 1, 1f)
        }
    }

    private fun measureActionButtonWidth(button: TextView): Int {
        // Unwrapped text width, rounded up to whole pixels.
        val textWidth = ceil(Layout.getDesiredWidth(button.text, button.paint)).toInt()
        // Index 0 of the relative array is the start drawable set in doAfterCreateDialog.
        val drawableWidth = button.compoundDrawablesRelative[0]?.intrinsicWidth ?: 0
        // Drawable padding counts only when there is both a drawable and text.
        val drawablePadding = if (drawableWidth > 0 && button.text.isNotEmpty()) {
            button.compoundDrawablePadding
        } else {
            0
        }
        // A 2dp reserve is added on top of the measured parts.
        return button.paddingStart + drawableWidth + drawablePadding + textWidth +
                button.paddingEnd + dpToPx(ACTION_BUTTON_WIDTH_RESERVE_DP)
    }

    private fun updateActionButtonParams(button: TextView, width: Int) {
        // Throws ClassCastException unless the button sits in a LinearLayout.
        val params = button.layoutParams as LinearLayout.LayoutParams
        params.width = width
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        // Zero weight keeps the width computed above from being stretched.
        params.weight = 0f
        button.layoutParams = params
    }

    private fun dpToPx(dp: Int): Int {
        // Truncates, e.g. 10dp at density 2.625 gives 26.25, then 26 px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    override fun onDestroyView() {
        // Stops pending ticks before the view goes away.
        cancelTimer()
        super.onDestroyView()
    }

    /**
     * The fields are nulled so initTimer can start a new timer.
     */
    private fun cancelTimer() {
        mTimerTask?.cancel()
        mTimerTask = null
        mTimer?.cancel()
        mTimer = null
    }

    private fun onClick(view: View) {
        val viewId = view.id

        if (viewId == R.id.tv2Btn_sureRemind) {
            // Set before safeDismiss, so onDismiss sees the tap and skips cancelWithouPrss.
            mIsPress = true
            safeDismiss()
            // Sure always passes a null model.
            onCancelSureListener?.sure(null)
            onCancelSureListenerPlus?.sure(null)
        } else if (viewId == R.id.tv2Btn_candelRemind) {
            mIsPress = true
            safeDismiss()
            onCancelSureListener?.cancel()
            onCancelSureListenerPlus?.cancel()
        }
    }

    /**
     * Dismisses only while the fragment is added; any exception is logged and swallowed.
     */
    private fun safeDismiss() {
        try {
            if (isAdded)
                dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
            Debug.e(e.toString())
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!mIsPress) {
            onCancelSureListenerPlus?.cancelWithouPrss()
        }
    }

    private fun initTimer() {
        // Clears any running timer first, so two countdowns never run at once.
        cancelTimer()
        mAllShowTime = 6
        mTimer = Timer()
        mTimerTask = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so UI work is posted to the activity;
                // with no activity it is skipped.
                activity?.runOnUiThread {
                    setCancelBtnText()
                }
                // Decremented on the timer thread, not the UI thread.
                mAllShowTime--
                if (mAllShowTime < 0) {
                    // Auto-close tells only the plain listener cancel; the Plus listener learns of
                    // it via cancelWithouPrss in onDismiss.
                    activity?.runOnUiThread {
                        onCancelSureListener?.cancel()
                        safeDismiss()
                    }
                    // Cancelling from inside the task stops further ticks.
                    cancelTimer()
                }
            }
        }
        // The first tick runs after one second, then one runs every second.
        mTimer?.schedule(mTimerTask, 1000, 1000)
    }

    private fun setCancelBtnText() {
    }

    companion object {
        private const val ACTION_BUTTON_GAP_DP = 10
        private const val MIN_ACTION_BUTTON_WIDTH_DP = 80
        private const val ACTION_BUTTON_WIDTH_RESERVE_DP = 2
        private const val TAG = "RemindYesOrNoDialog"
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_VIEW_WIDTH = "viewWidth"
        private const val ARG_VIEW_HEIGHT = "viewHeight"
        private const val ARG_AUTO_CANCEL = "isAutoCancel"
        private const val ARG_SURE_TEXT = "sureText"
        private const val ARG_CANCEL_TEXT = "cancelText"

        /**
         * Every overload stores auto cancel as false; texts left out fall back in
         * doAfterCreateDialog.
         */
        fun getInstance(title: String?, message: String?): RemindYesOrNoDialog {
            val dialog = RemindYesOrNoDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
                putBoolean(ARG_AUTO_CANCEL, false)
            }
            return dialog
        }

        fun getInstance(title: String?, message: String?, sureText: String?, cancelText: String?): RemindYesOrNoDialog {
            val dialog = RemindYesOrNoDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
                putString(ARG_SURE_TEXT, sureText)
                putString(ARG_CANCEL_TEXT, cancelText)
                putBoolean(ARG_AUTO_CANCEL, false)
            }
            return dialog
        }

        /**
         * Passing 0 for either size selects the fallback size in onViewCreated.
         */
        fun getInstance(title: String?, message: String?, viewWidth: Float, viewHeight: Float): RemindYesOrNoDialog {
            val dialog = RemindYesOrNoDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_MESSAGE, message)
                putFloat(ARG_VIEW_WIDTH, viewWidth)
                putFloat(ARG_VIEW_HEIGHT, viewHeight)
                putBoolean(ARG_AUTO_CANCEL, false)
            }
            return dialog
        }
    }

    fun show(fragmentManager: FragmentManager) {
        // Always uses the same fragment tag.
        show(fragmentManager, TAG)
    }

    class OnCancelSureListenerDslBuilder {
        /**
         * Defaults are no-ops, so an action left unset does nothing.
         */
        internal var onCancel: () -> Unit = {}
        internal var onSure: () -> Unit = {}

        fun actionCancel(block: () -> Unit) {
            onCancel = block
        }

        fun actionSure(block: () -> Unit) {
            onSure = block
        }
    }
}
