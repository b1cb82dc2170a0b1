/*
 * Base dialog fragment that inflates a subclass-chosen layout, binds it with data binding in
 * onViewCreated and then adjusts the dialog window in onStart. onStart forces left-to-right
 * layout, lets the window draw behind the system bars and sets the soft input mode. It also wraps
 * the window callback so that a touch outside the focused EditText hides the keyboard. An insets
 * listener pads the root's bottom by the keyboard height. onStart reads binding, so it relies on
 * onViewCreated having bound the view first.
 */
package com.alratia.robot.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.view.WindowCallbackWrapper
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import com.alratia.robot.utils.forwardEventsToActivity
import com.alratia.robot.utils.hideAppBar
import com.alratia.robot.utils.hideBottomUIMenu

abstract class BaseBindingDialogFragment<T : ViewDataBinding> : DialogFragment() {

    private var _binding: T? = null

    /**
     * Non-null accessor; it throws if read before onViewCreated has assigned _binding.
     */
    val binding: T get() = _binding!!

    /**
     * Remembers the wrapper this class installed, so later onStart calls can tell whether the
     * callback is already wrapped.
     */
    private var wrappedCallback: Window.Callback? = null

    override fun onStart() {
        super.onStart()
        // 圖片與資料保持 LTR
        dialog?.window?.let { window ->
            // 強制 decor view 的 layoutDirection 設為 LTR（0 = LTR, 1 = RTL）
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
            // Data Binding 的 root 也同步強制 LTR（避免 binding 自己再 resolve）
            binding.root.layoutDirection = View.LAYOUT_DIRECTION_LTR

            // The window now draws edge to edge, and keyboard space is handled by the insets
            // listener in onViewCreated.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )

            dialog?.forwardEventsToActivity(requireActivity())
            installHideKeyboardOnTouchOutside()
        }
    }

    private fun installHideKeyboardOnTouchOutside() {
        val win = dialog?.window ?: return
        val existing = win.callback ?: return
        // onStart runs on every restart, and without this check each restart would nest another
        // wrapper around the last one.
        if (existing === wrappedCallback) return // 已包過
        val wrapped = object : WindowCallbackWrapper(existing) {
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                // Only ACTION_DOWN is checked, so each gesture is tested once at its start, and
                // the event is always passed on unconsumed.
                if (ev.action == MotionEvent.ACTION_DOWN) hideKeyboardIfTouchOutside(ev)
                return super.dispatchTouchEvent(ev)
            }
        }
        win.callback = wrapped
        wrappedCallback = wrapped
    }

    private fun hideKeyboardIfTouchOutside(ev: MotionEvent) {
        val v = dialog?.currentFocus
        if (v is EditText) {
            val loc = IntArray(2)
            v.getLocationOnScreen(loc)
            val x = ev.rawX
            val y = ev.rawY
            // Raw screen coordinates are compared with the view's on-screen bounds, edges
            // included. For example, an EditText at (100,200) that is 300x80 covers x 100–400, so
            // a touch at (420,250) counts as outside.
            val inside = x >= loc[0] && x <= loc[0] + v.width &&
                    y >= loc[1] && y <= loc[1] + v.height
            if (!inside) {
                (v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.hideSoftInputFromWindow(v.windowToken, 0)
                // 如不希望清焦點，可註解下一行
                v.clearFocus()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The original padding is captured before any insets arrive, so the keyboard height is
        // added to it rather than piling up on each dispatch. For example, a base of 16 with a 700
        // px keyboard gives 716, and 16 again once the keyboard closes.
        val basePadBottom = view.paddingBottom

        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            // 視覺上不切，只加 padding
            v.updatePadding(bottom = basePadBottom + ime.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // 重新 dispatch 一次
        ViewCompat.requestApplyInsets(view)

        // This binds the view inflated in onCreateView, and it must happen before onStart reads
        // binding.
        _binding = DataBindingUtil.bind(view)
        binding.lifecycleOwner = viewLifecycleOwner
        dialog?.hideAppBar()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        hideBottomUIMenu()
        return inflater.inflate(getLayoutId(), container)
    }

    /**
     * This must name a data-binding layout, because onViewCreated binds the inflated view.
     */
    protected abstract fun getLayoutId(): Int
}
