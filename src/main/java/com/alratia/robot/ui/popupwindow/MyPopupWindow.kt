/*
 * Wraps an Android PopupWindow around a content view and places it relative to anchor views. One
 * constructor takes an explicit size and stored screen position; the other measures the view
 * through ScreenUtil and has no stored position. Most show methods set isShowing before showing
 * and compute coordinates from the anchor's getLocationInWindow result. The dismiss listener
 * installed by either constructor records mLastDismissTime, clears isShowing and then runs
 * onDissisCallback. updateSizeAndPosition replaces the size and stored position, applying them at
 * once only while the popup is visible.
 */
package com.alratia.robot.ui.popupwindow

import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.alratia.robot.common.AppEngin
import com.alratia.robot.utils.Debug
import com.alratia.robot.utils.ScreenUtil

class MyPopupWindow {
    /**
     * Content size; set by the second constructor and updateSizeAndPosition. It stays 0 after the
     * first constructor until an update, and showAtViewCenter reads vWidth for horizontal
     * centering.
     */
    private var vWidth = 0
    private var vHeight = 0
    private var mPopupWindow = PopupWindow()
    var tag: String? = null
    /**
     * Stored position used only by show(view, isSelect).
     */
    private var loc_x = 0
    private var loc_y = 0
    /**
     * Height that showUpGoneView subtracts to sit above the anchor; the second constructor leaves
     * it 0.
     */
    private var viewHeight = 0
    var isShowing = false
        private set
    /**
     * Milliseconds from System.currentTimeMillis at the latest dismiss, 0 before any.
     */
    var mLastDismissTime: Long = 0

    constructor(
        view: View?,
        width: Int,
        height: Int,
        isOutSideTouchable: Boolean,
        loc_x: Int,
        loc_y: Int
    ) {
        // If view is null the constructor returns and mPopupWindow stays an empty popup, which
        // shows nothing and whose dismiss and resize do nothing.
        if (view == null) return
        tag = ""
        mPopupWindow = PopupWindow(
            view, width,
            height
        )
        mPopupWindow.width = width
        mPopupWindow.height = height
        viewHeight = height
        // The background drawable is set together with outside touchability so that touches
        // outside the popup can dismiss it.
        if (isOutSideTouchable) {
            mPopupWindow.setBackgroundDrawable(BitmapDrawable())
            mPopupWindow.isOutsideTouchable = isOutSideTouchable
            mPopupWindow.isOutsideTouchable = isOutSideTouchable
            mPopupWindow.isTouchable = true
        }
        this.loc_x = loc_x
        this.loc_y = loc_y
        // With clipping off, the popup may extend past the screen bounds.
        mPopupWindow.isClippingEnabled = false
        // This listener clears isShowing before the callback runs.
        mPopupWindow.setOnDismissListener {
            Debug.e("yyyyyyyyyyyyy  dismisss")
            mLastDismissTime = System.currentTimeMillis()
            isShowing = false
            if (onDissisCallback != null) {
                onDissisCallback?.invoke()
            }
        }
    }

    /**
     * While showing, update moves and resizes the popup immediately. Otherwise only the size is
     * applied, and x and y wait in loc_x and loc_y for the next show(view, isSelect).
     */
    fun updateSizeAndPosition(width: Int, height: Int, x: Int, y: Int) {
        vWidth = width
        vHeight = height
        viewHeight = height
        loc_x = x
        loc_y = y
        if (mPopupWindow.isShowing) {
            mPopupWindow.update(loc_x, loc_y, width, height)
        } else {
            mPopupWindow.width = width
            mPopupWindow.height = height
        }
    }

    fun setOutsideDismiss(isOutsideDismiss: Boolean) {
        mPopupWindow.isOutsideTouchable = isOutsideDismiss
        mPopupWindow.isOutsideTouchable = isOutsideDismiss
    }

    constructor(view: View?) {
        if (view == null) return
        // The first two entries are used as width and height.
        val loc = ScreenUtil.unDisplayViewSize(view)
        vWidth = loc[0]
        vHeight = loc[1]
        tag = ""
        mPopupWindow = PopupWindow(view, vWidth, vHeight)
        mPopupWindow.width = vWidth
        mPopupWindow.height = vHeight
        mPopupWindow.setBackgroundDrawable(BitmapDrawable())
        mPopupWindow.isOutsideTouchable = true
        // The popup content does not receive touches in this setup.
        mPopupWindow.isTouchable = false
        mPopupWindow.setOnDismissListener {
            mLastDismissTime = System.currentTimeMillis()
            isShowing = false
            onDissisCallback?.invoke()
        }
    }

    /**
     * Centers horizontally on the anchor; the popup's top edge sits at the anchor's vertical
     * middle. Anchor x 100, width 200, vWidth 80 gives x = 100 + 100 - 40 = 160.
     */
    fun showAtViewCenter(view: View?) {
        if (view == null) return
        isShowing = true
        val location = IntArray(2)
        view.getLocationInWindow(location)
        val x = location[0] + view.measuredWidth / 2 - vWidth / 2
        val y = location[1] + view.measuredHeight / 2
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
    }

    /**
     * JvmOverloads adds a show(view) overload for Java callers. isSelect marks the anchor as
     * selected.
     */
    @JvmOverloads
    fun show(view: View?, isSelect: Boolean = true) {
        if (view == null) return
        isShowing = true
        if (isSelect) view.isSelected = true
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, loc_x, loc_y)
    }

    /**
     * The given coordinates are used once and do not replace loc_x and loc_y.
     */
    fun show(view: View?, loc_x: Int, loc_y: Int) {
        if (view == null) return
        isShowing = true
        mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, loc_x, loc_y)
    }

    fun showDrop(view: View?) {
        if (view == null) return
        isShowing = true
        mPopupWindow.showAsDropDown(view)
    }

    /*
     * 显示在View上方
     */
    fun showUpView(view: View?) {
        if (view == null) return
        isShowing = true
        // The shadowing locals read the popup's current size; the height puts the popup's bottom
        // edge on the anchor's top, e.g. top 500, height 120 gives y 380.
        var vWidth = vWidth
        var vHeight = vHeight
        vWidth = mPopupWindow.width
        vHeight = mPopupWindow.height
        val location = IntArray(2)
        view.getLocationInWindow(location)
        mPopupWindow.showAtLocation(
            view, Gravity.NO_GRAVITY, location[0], location[1]
                    - vHeight
        )
    }

    /*
     * DolphinX 设备显示在View上方，否则显示在View左上角位置
     * View 未附加到窗口时不显示
     */
    fun showUpGoneView(view: View?) {
        if (view == null) return
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // A null window token means the anchor is not attached, so nothing is shown and isShowing
        // is left unchanged.
        if (view.windowToken != null) {
            // isShowing is set only once the window token check passes.
            isShowing = true
            try {
                // When mSSID contains "DolphinX" the popup is lifted by viewHeight; otherwise its
                // top-left corner is at the anchor's top-left.
                if ((AppEngin.mSSID != null)
                    && (AppEngin.mSSID?.contains("DolphinX")!!)
                ) {
                    mPopupWindow.showAtLocation(
                        view, Gravity.NO_GRAVITY, location[0], location[1]
                                - viewHeight
                    )
                } else {
                    mPopupWindow.showAtLocation(
                        view, Gravity.NO_GRAVITY, location[0], location[1]
                    )
                }
            } catch (e: Exception) {
                // A failed show leaves isShowing false again.
                isShowing = false
                e.printStackTrace()
            }
        }
    }

    /*
     * 显示在View左上角位置
     */
    fun showUpGoneViewAlway(view: View?) {
        if (view == null) return
        isShowing = true
        val location = IntArray(2)
        view.getLocationInWindow(location)
        mPopupWindow.showAtLocation(
            view, Gravity.NO_GRAVITY, location[0], location[1]
        )
    }

    /**
     * The dismiss listener then clears isShowing and runs onDissisCallback.
     */
    fun dismiss() {
        mPopupWindow.dismiss()
    }

    /**
     * Exposes the underlying popup for settings this class does not wrap.
     */
    fun getmPopupWindow(): PopupWindow = mPopupWindow
    var onDissisCallback: (() -> Unit)? = null
    /**
     * Like showUpView but shifted right by leftPad: anchor (40, 500), leftPad 10, height 120 gives
     * (50, 380).
     */
    fun showUpView2(view: View?, leftPad: Int) {
        if (view == null) return
        isShowing = true
        val vHeight = mPopupWindow.height
        val location = IntArray(2)
        view.getLocationInWindow(location)
        mPopupWindow.showAtLocation(
            view, Gravity.NO_GRAVITY, location[0] + leftPad, location[1]
                    - vHeight
        )
    }

    /*
     * 在View垂直方向居中显示
     * @param view    View
     * @param leftPad 相对View左边的水平偏移量
     */
    fun showCenterView2(view: View?, leftPad: Int) {
        if (view == null) return
        isShowing = true
        var vHeight = vHeight

        vHeight = mPopupWindow.height
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // Centers the popup on the anchor vertically: top 300, anchor height 100, popup height 60
        // gives y = 300 + 50 - 30 = 320.
        var y = location[1] + view.measuredHeight / 2 - vHeight / 2

        mPopupWindow.showAtLocation(
            view, Gravity.NO_GRAVITY, location[0] + leftPad, y
        )
    }
}
