/*
 * Base for full-screen dialogs whose layouts come from subclasses. onCreateDialog inflates and
 * binds the view, wraps it in an AlertDialog and gives the window real-screen size, a transparent
 * background and FLAG_NOT_FOCUSABLE. onStart then resizes the window to the stored screen size
 * times the scale hooks. onResume hides the system bars, installs back-key handling and only then
 * clears FLAG_NOT_FOCUSABLE. doOnDismiss is tied to onDestroyView.
 */
package com.alratia.robot.base

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs

abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Null until onCreateDialog runs. initUiSize dereferences it, so it must exist by onStart.
     */
    var mView: View? = null
    /**
     * Captured on the first onStart only, then reused. A later onStart keeps the first screen size
     * even if the display reports a new one.
     */
    private var mScreenHeight = 0
    private var mScreenWidth = 0
    protected fun getRootView(): View? {
        return mView
    }

    protected abstract fun getLayout(): Int
    protected open fun bindViews(rootView: View) {}
    /**
     * Both dismissal hooks default to false, so by default neither an outside tap nor Back closes
     * the dialog.
     */
    protected open fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    protected open fun canDismissByBackBtn(): Boolean {
        return false
    }

    /**
     * Fractions of the real screen size, where 1 means full width or full height.
     */
    protected open fun setWidthScale(): Float {
        return 1f
    }

    protected open fun setHeightScale(): Float {
        return 1f
    }

    protected abstract fun doAfterCreateDialog()
    protected fun doBeforeCreateView() {}
    protected fun isTransparent(): Boolean {
        return true
    }

    protected fun setGravity(): Int {
        return Gravity.CENTER
    }

    protected abstract fun doOnDismiss()
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        doBeforeCreateView()
        // Inflated with no parent, so the root's XML layout params are not applied here.
        mView = LayoutInflater.from(activity).inflate(getLayout(), null, false)
        bindViews(mView!!)
        // Runs before the Dialog exists, so getDialog() is still null inside doAfterCreateDialog.
        doAfterCreateDialog()
        val dialog = AlertDialog.Builder(requireActivity())
            .setView(mView)
            .create()
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside())
        setWindowStyle(dialog)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        initUiSize()
    }

    private fun initUiSize() {
        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay // 为获取屏幕宽、高
        val point = Point()
        display.getRealSize(point)
        val height = point.y
        val width = point.x
        // For example, a 1920×1080 real size with a height scale of 0.8 gives a window height of
        // (1080 × 0.8).toInt() = 864.
        if (mScreenWidth == 0) {
            mScreenWidth = width
            mScreenHeight = height
        }
        val window = dialog!!.window
        val layoutParams: WindowManager.LayoutParams = window!!.attributes
        layoutParams.height = (mScreenHeight * setHeightScale()).toInt()
        layoutParams.width = (mScreenWidth * setWidthScale()).toInt()
        // Only the root view's height is set to match the window. Its width is left unchanged.
        val lp = mView!!.layoutParams
        lp.height = (mScreenHeight * setHeightScale()).toInt()
        mView!!.layoutParams = lp
        dialog!!.window!!.attributes = layoutParams
    }

    /**
     * Sizes the window to the whole real screen. initUiSize later overrides this with the scaled
     * size in onStart.
     */
    private fun setWindowStyle(dialog: Dialog) {
        val window = dialog.window
        val wm = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay // 为获取屏幕宽、高
        val point = Point()
        display.getRealSize(point)
        val height = point.y
        val width = point.x

        val layoutParams: WindowManager.LayoutParams = window!!.attributes
        layoutParams.height = height
        layoutParams.width = width
        window.attributes = layoutParams
        if (isTransparent()) window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setGravity(setGravity())
        // The window starts out non-focusable. onResume clears the flag after hideBottomUIMenu has
        // set the bar flags.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
    }

    /**
     * Sends stop commands for crawl, PTZ and cable wire through their helper singletons.
     */
    private fun stopAllControls() {
        AllCrawlerControlHelper.getInstance().setCrawlAction(ControlArgs.action_Stop)
        AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.PTZ_Stop)
        AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Stop)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // doOnDismiss runs whenever the view is destroyed, not in onDismiss.
        doOnDismiss()
        Log.e("sdflksjdlfksjlf", "onDestroyView: ")
    }

    override fun onResume() {
        super.onResume()
        hideBottomUIMenu()
        // Only the first Back event with repeatCount 0 counts. Returning true consumes it and
        // keeps the dialog open, while canDismissByBackBtn() being true lets the default cancel
        // run. Other keys are not consumed.
        dialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                return@setOnKeyListener !canDismissByBackBtn()
            } else false
        }
        dialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    protected fun hideBottomUIMenu() { //隐藏虚拟按键，并且全屏

        dialog!!.window!!.decorView.systemUiVisibility = 2
        // On every system UI visibility change, the listener applies the full immersive flag set,
        // so bars shown by a swipe hide again.
        dialog!!.window!!.decorView
            .setOnSystemUiVisibilityChangeListener { getDialog()!!.window!!.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
    }
}
