/*
 * Shows a non-cancelable factory reset dialog with two checkboxes, one to reset settings and one
 * to delete all data. The confirm button opens a second yes/no dialog, and that dialog's sure
 * callback does the work. It locks the controls and shows a progress bar. It then deletes the
 * collected directories on an executor, feeding progress back into the bar, and finally calls
 * either the settings reset or the restart helper. The delete list is built from storage roots
 * filtered by total space, plus the database, save and cache parent directories, de-duplicated by
 * canonical path. If an exception is thrown, the controls are unlocked and an error toast is
 * shown.
 */
package com.alratia.robot.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.alratia.R
import com.alratia.databinding.DialogRestoreFactoryYesNoBinding
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.impls.OnCancelSureListener
import com.alratia.robot.model.OutInterface
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.utils.FileDeleteUtil
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.HmxLogUtil
import com.alratia.robot.utils.adjustSize
import com.alratia.robot.utils.databasePath
import com.alratia.robot.utils.toast
import java.io.File
import kotlin.math.max

class RestoreFactoryDialog : BaseBindingDialogFragment<DialogRestoreFactoryYesNoBinding>() {
    val TAG = "RestoreFactoryDialog"
    private var mIsPress = false
    override fun getLayoutId(): Int = R.layout.dialog_restore_factory_yes_no

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with setCanceledOnTouchOutside(false) in onStart, this means back presses and
        // outside taps do not close the dialog; only the buttons or the reset flow do.
        this.isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.adjustSize(0.35f, -1f);
        doAfterCreateDialog()
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
    }
    fun setMyDismiss(){
        dismiss()
    }
    override fun onResume() {
        super.onResume()
        mIsPress = false
        // Makes both buttons as tall as the taller one once layout is done; for example, heights
        // of 48 and 72 pixels both become 72.
        binding.tv2BtnCandelRemind.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // The listener removes itself on its first call, so the resize runs once per
                    // onResume and the layoutParams changes below do not trigger it again.
                    binding.tv2BtnCandelRemind.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val layoutParamsYes = binding.tv2BtnSureRemind.layoutParams as LinearLayout.LayoutParams
                    val layoutParamsNo = binding.tv2BtnCandelRemind.layoutParams as LinearLayout.LayoutParams
                    val maxHeight = max(binding.tv2BtnSureRemind.height, binding.tv2BtnCandelRemind.height)
                    // A maximum height of zero means neither button has been measured yet, so
                    // their params are left unchanged.
                    if (maxHeight > 0){
                        layoutParamsYes.height = maxHeight
                        layoutParamsNo.height = maxHeight
                        binding.tv2BtnSureRemind.layoutParams = layoutParamsYes
                        binding.tv2BtnCandelRemind.layoutParams = layoutParamsNo
                    }
                }
            }
        )
    }

    fun doAfterCreateDialog() {
        binding.tv2BtnSureRemind.setOnClickListener (::onClick)
        binding.tv2BtnCandelRemind.setOnClickListener (::onClick)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.tv2Btn_sureRemind -> {
                // This first confirm click only opens the second yes/no dialog; the reset itself
                // starts from its sure callback.
                val remindDialog = RemindYesOrNoDialog.getInstance(getString(R.string.FactoryResetRemind1),"",0.4f,-1f)
                remindDialog.setOnCancelSureListener(object : OnCancelSureListener{
                    override fun cancel() {
                        remindDialog.dismissNow()
                    }
                    override fun sure(str: Any?) {
                        // The checkboxes are disabled while a reset is running, so a repeated sure
                        // call returns here instead of starting a second deletion.
                        if (!binding.cBoxResetSettings.isEnabled) return
                        val resetAllSettings = binding.cBoxResetSettings.isChecked
                        val deleteAllData = binding.cBoxDeleteAllData.isChecked
                        // If neither box is checked, nothing is reset and this dialog is simply
                        // dismissed.
                        if (resetAllSettings || deleteAllData) {
                            binding?.tv2BtnSureRemind?.visibility = View.INVISIBLE
                            binding?.tv2BtnCandelRemind?.visibility = View.INVISIBLE
                            binding?.cBoxResetSettings?.isEnabled = false
                            binding?.cBoxDeleteAllData?.isEnabled = false
                            binding?.pBarForDelete?.visibility = View.VISIBLE

                            // Deletion and reset run in this executor block; every view change
                            // made inside it is posted to the root view so that it runs on the UI
                            // thread.
                            BaseApplication.MAIN_EXECUTOR.execute {
                                try {
                                    // 在后台线程删除数据
                                    if (deleteAllData) {
                                        // Logging is stopped, then one second passes before the
                                        // targets, which include the Log directories, are built
                                        // and deleted.
                                        HmxLogUtil.getInstance().stopLogThread()
                                        Thread.sleep(1000)
                                        val deleteTargets = buildFactoryResetDeleteTargets()
                                        deleteTargets.forEach { target ->
                                            Log.d(TAG, "factory reset delete target: ${target.absolutePath}")
                                        }
                                        val deleteSuccess = FileDeleteUtil.deleteFilesWithUnifiedProgress(
                                            deleteTargets
                                        ) { progress ->
                                            // 更新UI进度
                                            Log.d(TAG, "总进度: ${progress.percent}% (${progress.current}/${progress.total}), 当前: ${progress.currentPath}")
                                            // 切换到主线程更新UI
                                            binding.root.post {
                                                binding.pBarForDelete.progress = progress.percent
                                            }
                                        }
                                        // A false result only logs a warning; the flow still goes
                                        // on to the reset or restart step below.
                                        if (!deleteSuccess) {
                                            Log.w(TAG, "部分数据删除失败，仍需重启以释放旧数据库连接")
                                        }
                                    }

                                    // With settings reset checked, fatoryReset is called; with
                                    // only data deletion checked, the restart helper is called
                                    // instead.
                                    if (resetAllSettings) {
                                        HmxAbroadSharepreferenceUtil.fatoryReset()
                                    } else {
                                        quickRestartApp()
                                    }
                                } catch (e: Exception) {
                                    // Catching InterruptedException clears the thread's interrupt
                                    // flag, so it is set again here.
                                    if (e is InterruptedException) Thread.currentThread().interrupt()
                                    Log.e(TAG, "恢复出厂或重启失败", e)
                                    // Restoring the navigation bar is best effort: a failure is
                                    // only logged and does not stop the controls from being
                                    // unlocked.
                                    runCatching {
                                        HmxConstant.getHmxCalnetecObj()?.apply {
                                            showNavigationBar()
                                            navigationBarSlideShow(true)
                                        }
                                    }.onFailure { restoreError ->
                                        Log.w(TAG, "恢复系统导航栏失败", restoreError)
                                    }
                                    // Undoes the lockdown applied before the executor call, so the
                                    // user can try again.
                                    binding.root.post {
                                        binding?.tv2BtnSureRemind?.visibility = View.VISIBLE
                                        binding?.tv2BtnCandelRemind?.visibility = View.VISIBLE
                                        binding?.cBoxResetSettings?.isEnabled = true
                                        binding?.cBoxDeleteAllData?.isEnabled = true
                                        binding?.pBarForDelete?.visibility = View.INVISIBLE
                                        R.string.aaaUnknowError.toast()
                                    }
                                }
                            }
                        } else {
                            dismiss()
                        }
                    }
                })
                FragmentUtil.showDialogFragment(requireActivity().supportFragmentManager, remindDialog, "RemindYesOrNoDialog")
                mIsPress = true
            }
            R.id.tv2Btn_candelRemind -> {
                mIsPress = true
                this@RestoreFactoryDialog.dismiss();
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * Collects the existing directories to delete, keyed by canonical path. A directory reached
     * through two roots or a symlink is therefore listed only once, and insertion order is kept.
     */
    private fun buildFactoryResetDeleteTargets(): List<File> {
        val context = BaseApplication.context()
        val targets = linkedMapOf<String, File>()

        val internalRoot = safeCanonical(FileUtil.getSDPath())
        // Each extra storage root is canonicalized; roots that are blank or fail canonicalization
        // are dropped.
        FileUtil.getRealExtSDCardPath(context, true)
            .mapNotNull { safeCanonical(it) }
            .forEach { storageRoot ->
                if (isNonUsbStorageRoot(storageRoot, internalRoot)) {
                    collectWorkDirectories(storageRoot, targets)
                } else {
                    Log.d(
                        TAG,
                        "factory reset skip usb-like storage: ${storageRoot.absolutePath}, total=${storageRoot.totalSpace}"
                    )
                }
            }

        // The parent directories of the database, save and cache paths are added whatever storage
        // roots were found.
        addDeleteTarget(File(databasePath(context)).parentFile, targets)
        addDeleteTarget(File(OutInterface.NEUTRAL_SAVE_PATH).parentFile, targets)
        addDeleteTarget(File(OutInterface.NEUTRAL_CACHE_PATH).parentFile, targets)
        return targets.values.toList()
    }

    private fun isNonUsbStorageRoot(root: File, internalRoot: File?): Boolean {
        // The internal root is always accepted. Any other root needs at least
        // NON_USB_EXTERNAL_MIN_BYTES of total space, so a 64_000_000_000-byte volume is skipped.
        if (internalRoot != null && root.absolutePath == internalRoot.absolutePath) return true
        return root.totalSpace >= NON_USB_EXTERNAL_MIN_BYTES
    }

    private fun collectWorkDirectories(root: File, targets: MutableMap<String, File>) {
        // Adds a fixed set of work directories under one root; addDeleteTarget leaves out any that
        // do not exist.
        addDeleteTarget(File(root, "Documents/NSP3CT"), targets)
        addDeleteTarget(File(root, "NSP3CT/CCTV"), targets)
        listOf(
            "Project",
            "Report",
            "Pictures",
            "Videos",
            "Debug",
            "DepositionData",
            "Log"
        ).forEach { dirName ->
            addDeleteTarget(File(root, dirName), targets)
        }
    }

    private fun addDeleteTarget(file: File?, targets: MutableMap<String, File>) {
        // A null file (for example, a path with no parent), a path that cannot be canonicalized,
        // or one that does not exist adds nothing.
        val canonical = file?.let(::safeCanonical) ?: return
        if (canonical.exists()) targets[canonical.absolutePath] = canonical
    }

    private fun safeCanonical(path: String?): File? {
        if (path.isNullOrBlank()) return null
        return safeCanonical(File(path))
    }

    private fun safeCanonical(file: File): File? {
        return try {
            // canonicalFile can throw (IOException, for instance); the failure is logged and
            // becomes null instead of aborting the whole target list.
            file.canonicalFile
        } catch (e: Exception) {
            Log.w(TAG, "factory reset canonical failed: ${file.absolutePath}", e)
            null
        }
    }

    private fun quickRestartApp() {
        HmxAbroadSharepreferenceUtil.restartAfterFactoryReset()
    }

    companion object {
        /**
         * Threshold, in bytes of total space, that a non-internal storage root must reach for its
         * work directories to be deleted.
         */
        private const val NON_USB_EXTERNAL_MIN_BYTES = 450_000_000_000L

        fun getInstance(): RestoreFactoryDialog {
            return RestoreFactoryDialog()
        }
    }

    fun show(fg: FragmentManager) {
        show(fg, "RemindYesOrNoDialog")
    }
}
