/*
 * Builds a loading dialog from a layout and lets callers change its message text later, from any
 * thread. Both methods find the same message TextView. The update only works once the dialog is
 * showing.
 */
package com.alratia.robot.utils

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.text.TextUtils
import android.widget.TextView
import com.alratia.R

object DialogUtils {

    /**
     * 更新 loading dialog 的 message 文本
     */
    fun updateLoadingMessage(dialog: Dialog?, message: CharSequence?) {
        // A null or hidden dialog is ignored, so text set before show() is lost; pass the first
        // text to showLoadingDialog instead.
        if (dialog == null || !dialog.isShowing) return

        val tvMessage = dialog.findViewById<TextView>(R.id.message)
        if (tvMessage != null) {
            // 非主线程时切换到主线程更新
            if (Looper.myLooper() == Looper.getMainLooper()) {
                tvMessage.text = message
            } else {
                // Off the main thread, View.post hands the text change to the UI thread.
                tvMessage.post {
                    tvMessage.text = message
                }
            }
        }
    }

    // 显示loading对话框
    @JvmOverloads
    fun showLoadingDialog(context: Context, message: CharSequence? = null): Dialog {
        val dialog = Dialog(context, R.style.LoadingDialogStyle)

        dialog.setContentView(R.layout.dialog_loading)


        // A null or empty message keeps the layout's default text.
        if (!TextUtils.isEmpty(message)) {
            val tvMessage = dialog.findViewById<TextView>(R.id.message)
            tvMessage?.text = message
        }

        dialog.setCanceledOnTouchOutside(false)
        // The dialog is returned unshown, so the caller must call show().
        return dialog
    }
}
