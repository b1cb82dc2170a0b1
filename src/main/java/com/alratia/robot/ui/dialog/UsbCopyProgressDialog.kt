/*
 * Shows a modal dialog that copies a list of local files into a subdirectory on a USB drive and
 * reports progress, failure or success. The caller passes the file paths and subpath through
 * arguments and may set a success callback. Once the dialog is shown, a coroutine in
 * lifecycleScope finds the mount path, checks that it and the target directory are writable, then
 * runs the copier under a five-minute limit. The copier's progress and completion callbacks hop to
 * the main thread. A single button cancels while isCopying is true and dismisses otherwise.
 */
package com.alratia.robot.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.robot.utils.UsbFileCopier
import com.licheedev.myutils.LogPlus
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class UsbCopyProgressDialog : DialogFragment() {

    private var progressBar: ProgressBar? = null
    private var progressText: TextView? = null
    private var btnCancel: Button? = null
    private var copyJob: Job? = null
    /**
     * True only from the point all pre-checks pass until cancelCopy or updateUiOnComplete clears
     * it. The first button listener reads it on each click, and late progress updates are dropped
     * once it is false.
     */
    private var isCopying = false
    /**
     * Timestamp of the last applied progress update. Because it starts at 0, the first update
     * always passes the throttle; with 200 ms, callbacks at 0, 150 and 260 ms apply only the first
     * and third.
     */
    private var lastUpdateTime = 0L
    private val UPDATE_INTERVAL_MS = 200L // Limit UI updates to 200ms

    /**
     * Set by the caller after newInstance and not stored in arguments, so a fragment rebuilt from
     * saved state by the system has no callback. Runs on the main thread, only on success.
     */
    var onSuccessCallback: (() -> Unit)? = null

    companion object {
        private const val TAG = "UsbCopyProgressDialog"
        private const val ARG_SOURCE_FILES = "source_files"
        private const val ARG_TARGET_SUB_PATH = "target_sub_path"

        /**
         * Inputs travel in the arguments Bundle rather than the constructor so they survive
         * fragment recreation; the list is wrapped in ArrayList because putStringArrayList
         * requires one.
         */
        fun newInstance(sourceFiles: List<String>, targetSubPath: String): UsbCopyProgressDialog {
            val dialog = UsbCopyProgressDialog()
            val args = Bundle().apply {
                putStringArrayList(ARG_SOURCE_FILES, ArrayList(sourceFiles))
                putString(ARG_TARGET_SUB_PATH, targetSubPath)
            }
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = View.inflate(requireContext(), R.layout.dialog_usb_copy_progress, null)
        progressBar = view.findViewById(R.id.progressBar)
        progressText = view.findViewById(R.id.progressText)
        btnCancel = view.findViewById(R.id.btnCancel)
        // The button starts as OK with a check icon and is switched to Cancel only when copying
        // actually begins.
        btnCancel?.text = getString(R.string.sure)
        btnCancel?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_remind_check_small,0,0,0)
        btnCancel?.setOnClickListener {
            if (isCopying) {
                // If copying is in progress, cancel the copy operation
                cancelCopy()
            } else {
                // If copying is finished, just dismiss the dialog
                dismiss()
            }
        }

        val dialog = AlertDialog.Builder(requireContext())
            .setView(view)
            .setTitle(getString(R.string.aaaCopyToUDisk))
            .setCancelable(false)
            .create()

        dialog.setCanceledOnTouchOutside(false)

        // Starts the copy after the dialog is shown and its view has gone through a post, so the
        // progress views exist; the guard skips the start if the dialog was dismissed before the
        // posted block ran.
        dialog.setOnShowListener {
            // Ensure view is attached before starting copy
            view.post {
                if (isAdded && dialog.isShowing) {
                    startCopy()
                }
            }
        }

        return dialog
    }

    private fun startCopy() {
        Log.d(TAG, "startCopy called")

        // Missing arguments become an empty list, which ends in the no-file message without
        // launching any job.
        val sourceFiles = requireArguments().getStringArrayList(ARG_SOURCE_FILES)?.toMutableList() ?: mutableListOf()
        val targetSubPath: String = arguments?.getString(ARG_TARGET_SUB_PATH) ?: ""
        LogPlus.e("收到数据==>"+sourceFiles)
        if(sourceFiles.isEmpty()){
            val msg = getString(R.string.aaaNoCopyFile)
            updateUiOnComplete(false, msg)
            return
        }
        LogPlus.e(TAG, "Starting copy with ${sourceFiles.size} files to $targetSubPath")
        // lifecycleScope runs this block on the main thread; the USB probing calls are moved to
        // Dispatchers.IO with withContext.
        copyJob = lifecycleScope.launch {
            try {
                val usbFileCopier = UsbFileCopier(requireContext())

                // 1. USB to MOUNT PATH
                val usbPath = withContext(Dispatchers.IO) {
                    usbFileCopier.findValidUsbMountPath()
                }
                Log.d(TAG, "USB path found: $usbPath")

                // No mount path found: the result is shown while isCopying is still false, so the
                // button just dismisses.
                if (usbPath == null) {
                    updateUiOnComplete(false, getString(R.string.aaaNoFindUsbDisk))
                    return@launch
                }

                // 2. 再次确认USB可写性
                val isWritable = withContext(Dispatchers.IO) {
                    usbFileCopier.isUsbWritable(usbPath)
                }

                if (!isWritable) {
                    updateUiOnComplete(false, getString(R.string.aaaUsbDiskCanNotWrite))
                    return@launch
                }

                // This first attempt ignores the mkdirs result; the second check below reports the
                // failure if the directory still does not exist.
                File("$usbPath/$targetSubPath").apply {
                    Log.d(TAG, "startCopy: $this")
                    if (!exists()){
                        mkdirs()
                    }
                }

                val dir = File("$usbPath/$targetSubPath")

                if (!dir.exists() && !dir.mkdirs()) {
                    updateUiOnComplete(false, getString(R.string.aaaDirCanNotWrite))
                    return@launch
                }

                if (!dir.canWrite()) {
                    updateUiOnComplete(false, getString(R.string.aaaDirCanNotWrite))
                    return@launch
                }

                // From here on, the button cancels instead of dismissing.
                isCopying = true

                // 更新取消按钮
                updateCancelButtonForCanceling()

                // 初始化进度条
                updateProgressText(getString(R.string.aaaReadyToCopy))

                Log.d(TAG, "Starting file copy process...")

                // 设置进度更新和完成回调
                try {
                    // 使用非阻塞方式，通过回调更新UI
                    val result = withTimeoutOrNull(5 * 60 * 1000L) {
                        usbFileCopier.copyFilesToUsbWithCallbacks(
                            sourceFilePaths = sourceFiles,
                            targetSubPath = targetSubPath,
                            onProgress = { copiedBytes, totalBytes, percentage, _ ->
                                // 在主线程更新UI
                                lifecycleScope.launch(Dispatchers.Main) {
                                    handleProgressUpdate(copiedBytes, totalBytes, percentage)
                                }
                            },
                            onComplete = { success, message ->
                                // 在主线程更新UI
                                lifecycleScope.launch(Dispatchers.Main) {
                                    Log.d(TAG, "onComplete callback received: success=$success, message=$message")
                                    updateUiOnComplete(success, message)
                                }
                            }
                        )
                    }

                    if (result == null) {
                        // 超时
                        updateUiOnComplete(false, getString(R.string.aaaCopyOutOfTime))
                    }
                    // 如果result不为空，说明已经通过onComplete回调更新了UI

                } catch (e: CancellationException) {
                    // Rethrown so that cancellation reaches the outer handler instead of being
                    // reported as a copy error; kotlinx's CancellationException is a typealias for
                    // this java.util.concurrent class on the JVM.
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "Copy process failed", e)
                    val errorMessage = e.message ?: getString(R.string.aaaUnknowError)
                    updateUiOnComplete(false, "${getString(R.string.aaaCopyError)}$errorMessage")
                }

            } catch (e: CancellationException) {
                // A user cancel has already updated the UI through cancelCopy; cancellation caused
                // by the fragment being destroyed shows nothing.
                Log.d(TAG, "Copy cancelled by user")
                // updateUiOnComplete is already called in cancelCopy
            } catch (e: Exception) {
                Log.e(TAG, "Copy error", e)
                val errorMessage = e.message ?: getString(R.string.aaaUnknowError)
                updateUiOnComplete(false, "${getString(R.string.aaaCopyError)}$errorMessage")
            }
        }
    }

    /**
     * isCopying is cleared before the job is cancelled, so progress coroutines that are already
     * queued stop touching the bar. The result message is shown at once instead of waiting for the
     * coroutine to unwind.
     */
    private fun cancelCopy() {
        Log.d(TAG, "cancelCopy called")
        isCopying = false
        copyJob?.cancel("User cancelled")
        updateUiOnComplete(false, getString(R.string.aaaCancelCopy))
    }

    private fun updateCancelButtonForCanceling() {
        // runOnUiThread runs the block immediately when it is called from the main thread, which
        // is the case inside the launch block.
        requireActivity().runOnUiThread {
            if (isAdded && dialog?.isShowing == true) {
                btnCancel?.text = getString(R.string.cancel)
                btnCancel?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_remind_cross_small,0,0,0)
                btnCancel?.setOnClickListener { cancelCopy() }
            }
        }
    }

    private fun updateProgressText(text: String) {
        requireActivity().runOnUiThread {
            if (isAdded && dialog?.isShowing == true) {
                progressText?.text = text
            }
        }
    }

    private fun handleProgressUpdate(copiedBytes: Long, totalBytes: Long, percentage: Int) {
        // Checked before the throttle so updates arriving after dismissal do not advance
        // lastUpdateTime.
        if (!isAdded || dialog?.isShowing != true) return

        // Only update if enough time has passed to avoid overwhelming the UI thread
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastUpdateTime >= UPDATE_INTERVAL_MS) {
            requireActivity().runOnUiThread {
                if (isAdded && dialog?.isShowing == true && isCopying) {
                    progressBar?.progress = percentage
                    // Integer division truncates: 5,500,000 bytes shows as 5MB, and totals below
                    // 1,048,576 bytes show as 0MB.
                    val copiedMB = copiedBytes / (1024 * 1024)
                    val totalMB = totalBytes / (1024 * 1024)
                    progressText?.text = "${copiedMB}MB / ${totalMB}MB ($percentage%)"
                }
            }
            // Updated even if the posted block later skips because copying has ended.
            lastUpdateTime = currentTime
        }
    }

    /**
     * Puts the dialog into its end state: the result message is shown and the button can only
     * dismiss. Each call overwrites the text and listener set by the previous one.
     */
    private fun updateUiOnComplete(success: Boolean, message: String) {
        Log.d(TAG, "updateUiOnComplete: success=$success, message=$message")

        // A fast exit before posting; the same conditions are checked again inside the block
        // because it may run after the dialog has closed.
        if (dialog == null || !isAdded) {
            // Dialog is already dismissed or detached, nothing to update
            return
        }

        requireActivity().runOnUiThread {
            val currentDialog = dialog
            if (!isAdded || activity == null || currentDialog == null || !currentDialog.isShowing) {
                Log.w(TAG, "Dialog not available for UI update")
                return@runOnUiThread
            }

            try {
                // Cleared here as well, so any path that finishes the copy makes the button
                // dismiss.
                isCopying = false

                // Update progress text with the result message
                progressText?.text = message

                // On success the callback is invoked first and the bar is then set to full. On
                // failure the bar is hidden so that only the message remains.
                if (success) {
                    // 成功时调用回调
                    onSuccessCallback?.invoke()

                    // 设置进度条为100%
                    progressBar?.progress = 100
                } else {
                    // 失败时隐藏进度条，保持文本可见
                    progressBar?.visibility = View.GONE
                }

                // Change button text to OK and set click listener to dismiss
                btnCancel?.text = getString(R.string.sure)
                btnCancel?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_remind_check_small,0,0,0)
                // Replaces the isCopying-based listener from onCreateDialog with an unconditional
                // dismiss.
                btnCancel?.setOnClickListener {
                    dismiss()
                }

                // Force UI refresh
                dialog?.window?.decorView?.invalidate()
                dialog?.window?.decorView?.requestLayout()

                Log.d(TAG, "UI updated successfully with message: $message")

            } catch (e: Exception) {
                Log.e(TAG, "Error updating UI", e)
            }
        }
    }

    override fun onDestroyView() {
        Log.d(TAG, "onDestroyView called")
        super.onDestroyView()
        // The view references are released with the view hierarchy, so later UI updates reach them
        // through null-safe calls and do nothing.
        progressBar = null
        progressText = null
        btnCancel = null
        copyJob = null
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy called")
        // lifecycleScope is also cancelled when the fragment's lifecycle is destroyed, which stops
        // the copy coroutine along with it.
        super.onDestroy()
        // Only cancel job when truly destroying, not during normal UI updates
        copyJob?.cancel()
    }
}
