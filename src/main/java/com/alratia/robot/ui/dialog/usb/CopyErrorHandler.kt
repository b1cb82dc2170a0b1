/*
 * Handles an exception from the copy flow. It logs the exception, shows its message as a toast
 * only in strict mode, resets the copy state and reports failure to the callback.
 */
package com.alratia.robot.ui.dialog.usb

import android.util.Log
import com.alratia.robot.utils.toast
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

/**
 * 拷贝流的异常回调（catch 操作符的 block）。
 */
internal class CopyErrorHandler(
    private val model: UsbCopyViewModel,
    private val onCallBack: ((Boolean) -> Unit)?
) {
    suspend operator fun invoke(collector: FlowCollector<File>, e: Throwable) {
        Log.e("UsbCopyViewModel", "拷贝流异常: ${e.message}", e)
        if (model.strictCopy) toast((e.message as String? ?: ""), 3)
        model.finishCopyState()
        onCallBack?.invoke(false)
    }
}
