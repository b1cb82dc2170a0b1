/*
 * Builds the service settings screen: onViewCreated wires a click handler for each service button,
 * then sets up the RTSP player-engine chooser. Most buttons just open a dialog fragment.
 * Diagnostic export hands a packaging lambda to a USB copy dialog, and exit launches the home
 * screen, falling back to backgrounding the task. Switching engines runs from the chooser dialog
 * to a restart confirmation, then to a saved preference and an app restart; the button text is
 * reset whenever that flow is abandoned. The exit and the engine switch are both refused while the
 * shared recording state reads recording or paused.
 */
package com.alratia.robot.ui.fragments.setting

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.alratia.R
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.T100.dialog.LightDebugDialog
import com.alratia.databinding.FragmentServiceSettingBinding
import com.alratia.robot.common.ActivityManager
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.CallibrationDialog
import com.alratia.robot.ui.dialog.CrawlerMotorDialog
import com.alratia.robot.ui.dialog.RestoreFactoryDialog
import com.alratia.robot.ui.dialog.TestDialogFragment
import com.alratia.robot.ui.dialog.usb.UsbCopyDialogFragment
import com.alratia.robot.utils.DiagnosticExporter
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.HmxCrashRecoveryManager
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.toast
import kotlinx.coroutines.Job
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

class ServiceSettingFragment : BaseBindingFragment<FragmentServiceSettingBinding>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onClick()
        initPlayerEngineChooser()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only on creation, so the bar is hidden again when the app
        // returns after the exit button has re-shown it.
        HmxConstant.getHmxCalnetecObj()?.hideNavigationBar()
        HmxConstant.getHmxCalnetecObj()?.navigationBarSlideShow(false)
    }

    fun onClick() {
        binding.btnExportDiagnostics.setOnClickListener {
            // The tag check stops a double tap from stacking a second export dialog while the
            // first is still attached under the same tag.
            if (childFragmentManager.findFragmentByTag("DiagnosticExport") != null) {
                return@setOnClickListener
            }

            val dialog = UsbCopyDialogFragment.newInstance(
                fileList = arrayListOf(),
                targetPath = "Documents/NSP3CT/Diagnostics/",
                title = getString(R.string.diagnostic_export_title),
            )
            // The flags are added to the dialog's own argument bundle after newInstance, so they
            // travel with it; requireArguments throws if that bundle was never set.
            dialog.requireArguments().putBoolean("temporary_inspection_package", true)
            dialog.requireArguments().putBoolean("diagnostic_package", true)
            // The dialog runs this lambda inside a coroutine, since it reads
            // coroutineContext[Job]; the Cancel button cancels that Job.
            dialog.preparePackage = {
                val context = dialog.requireContext()
                val cancelScope = coroutineContext[Job]
                val progress = AlertDialog.Builder(context)
                    .setTitle(R.string.diagnostic_export_title)
                    .setMessage(R.string.progressPreparing)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel) { _, _ -> cancelScope?.cancel() }
                    .show()
                try {
                    DiagnosticExporter.prepare(context.applicationContext)
                } catch (ce: CancellationException) {
                    // Cancellation is rethrown unchanged, so the generic handler below cannot turn
                    // a user cancel into an export-failed IOException.
                    throw ce
                } catch (e: Exception) {
                    Log.w(TAG, "Diagnostic export failed", e)
                    // Any other failure is logged with its cause and replaced by an IOException
                    // that carries only the localised failure message.
                    throw IOException(context.getString(R.string.diagnostic_export_failed))
                } finally {
                    // The finally block closes the progress dialog on success, failure and cancel
                    // alike.
                    progress.dismiss()
                }
            }
            // The dialog is shown under the same tag that the start of the listener checks.
            dialog.show(childFragmentManager, "DiagnosticExport")
        }
        bindingSafe?.btnExitApp?.setOnClickListener {
            // Exit is refused before anything is marked, so a refused tap leaves the
            // crash-recovery state untouched.
            if (isRecordingOrPaused()) {
                toast(R.string.recordingExitAndroidForbidden)
                return@setOnClickListener
            }
            val activity = requireActivity()
            // The mark is written before the launch, so it is in place whichever branch below
            // runs.
            HmxCrashRecoveryManager.markNormalExit(activity)
            try {
                val intent = Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_HOME)
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    // An explicit component pins the Launcher3 Quickstep activity; if it is
                    // missing or not permitted, the catches fall back to moving the task to the
                    // back.
                    component = ComponentName(
                        "com.android.launcher3",
                        "com.android.launcher3.uioverrides.QuickstepLauncher"
                    )
                }
                activity.startActivity(intent)
                // Zero transition resources, together with FLAG_ACTIVITY_NO_ANIMATION, switch to
                // the home screen with no animation.
                activity.overridePendingTransition(0, 0)
            } catch (e: ActivityNotFoundException) {
                Log.w(TAG, "系统桌面组件不存在，回退为后台退出", e)
                activity.moveTaskToBack(true)
            } catch (e: SecurityException) {
                Log.w(TAG, "没有启动系统桌面组件的权限，回退为后台退出", e)
                activity.moveTaskToBack(true)
            }
            // The bar changes are posted to the decor view, so they run on a later UI-thread pass
            // after startActivity or moveTaskToBack returns; both the launch path and the fallback
            // reach them.
            activity.window.decorView.post {
                HmxConstant.getHmxCalnetecObj()?.showNavigationBar()
                HmxConstant.getHmxCalnetecObj()?.navigationBarSlideShow(true)
                val controller =
                    WindowInsetsControllerCompat(activity.window, activity.window.decorView)
                // 显示状态栏
                controller.show(WindowInsetsCompat.Type.statusBars())
            }
        }

        //疲劳测试
        bindingSafe?.btnFatigeTest?.setOnClickListener {
            FragmentUtil.showDialogFragment(
                this@ServiceSettingFragment.childFragmentManager,
                TestDialogFragment.newInstance(),
                "TestDialogFragment"
            )
        }

        bindingSafe?.btnCallibration?.setOnClickListener {
            // This dialog and the motor dialog go through fragmentManager, the manager this
            // fragment belongs to, while the other dialogs here use childFragmentManager.
            FragmentUtil.showDialogFragment(
                fragmentManager,
                CallibrationDialog.getInstance(),
                "callibrationDialog"
            )
        }
        bindingSafe?.btnCurrentMotor?.setOnClickListener {
            FragmentUtil.showDialogFragment(
                fragmentManager,
                CrawlerMotorDialog.getInstance(),
                "crawlerMotorDialog"
            )
        }

        // The check runs once per view creation against the current value; a null value leaves the
        // views visible, and a later camera change does not re-run it.
        if (CameraInfoLiveData.getInstance().value?.typeNum == 8) {
            // 镜头型号为8时隐藏H70调节和白平衡校正
            bindingSafe?.tvWhiteBalance?.visibility = View.GONE
            bindingSafe?.vSelectLine70?.visibility = View.GONE
            bindingSafe?.viewH80?.visibility = View.GONE
        }
        bindingSafe?.btnWhiteBalanceAjust?.setOnClickListener {
            FragmentUtil.showDialogFragment(
                childFragmentManager,
                ManualWhiteBalanceAjustDialog(),
                "ManualWhiteBalanceAjustDialog"
            )
        }
        //硬关机
        bindingSafe?.btnHardShutdown?.setOnClickListener {
            HmxConstant.HmxHardShutDown()
        }

        //低照灯设置
        bindingSafe?.btnLightSettings?.setOnClickListener {
            FragmentUtil.showDialogFragment(childFragmentManager, LightDebugDialog(), "LightDebugDialog")
        }

        //还原出厂设置
        bindingSafe?.btnFactoryReset?.setOnClickListener {
            FragmentUtil.showDialogFragment(childFragmentManager,
                RestoreFactoryDialog.getInstance(),
                "RemindChooseDialog")
        }
    }

    /**
     * Returns the generated inflate reference that the base class uses to build binding.
     */
    override fun bindingInflate(): (android.view.LayoutInflater, android.view.ViewGroup?, Boolean) -> FragmentServiceSettingBinding = FragmentServiceSettingBinding::inflate

    companion object {
        private const val TAG = "ServiceSetting"
    }

    private fun initPlayerEngineChooser() {
        // The text is set before the listener, so the button shows the saved engine from the
        // start.
        refreshPlayerEngineText()
        binding.btnPlayerEngine?.setOnClickListener {
            // The check runs at click time, so the chooser never opens while recording or paused.
            if (isRecordingOrPaused()) {
                Log.w(TAG, "player engine switch blocked while recording")
                toast(R.string.player_engine_switch_recording_forbidden)
                return@setOnClickListener
            }
            showPlayerEngineChooser()
        }
    }

    private fun refreshPlayerEngineText() {
        binding.btnPlayerEngine?.text = SharePreferenceUtils.getRtspPlayerEngineName()
    }

    private fun showPlayerEngineChooser() {
        // The order list supplies both the choices and their positions; the which index in the
        // callback maps straight back into it.
        val allowedEngines = SharePreferenceUtils.getRtspPlayerEngineOrder()
        val currentEngine = SharePreferenceUtils.getRtspPlayerEngine()
        val labels = allowedEngines!!.map { SharePreferenceUtils.getRtspPlayerEngineName(it) as CharSequence }.toTypedArray()
        // A saved engine missing from the list gives indexOf -1, which coerceAtLeast turns into 0;
        // for example, with a two-item list, the first item is preselected.
        val checked = allowedEngines.indexOf(currentEngine).coerceAtLeast(0)

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.player_engine_select_title)
            .setSingleChoiceItems(labels, checked) { dialog, which ->
                dialog.dismiss()
                val selectedEngine = allowedEngines[which]
                // Picking the engine already in use only restores the label and asks nothing
                // further.
                if (selectedEngine == currentEngine) {
                    refreshPlayerEngineText()
                    return@setSingleChoiceItems
                }
                showPlayerEngineRestartConfirm(selectedEngine)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> refreshPlayerEngineText() }
            .setOnCancelListener { refreshPlayerEngineText() }
            .show()
    }

    private fun showPlayerEngineRestartConfirm(targetEngine: Int) {
        val targetEngineName = SharePreferenceUtils.getRtspPlayerEngineName(targetEngine)
        // The button previews the target name during confirmation; every non-restart path (cancel,
        // back, recording refusal) calls refreshPlayerEngineText to put the saved name back.
        binding.btnPlayerEngine?.text = targetEngineName
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.player_engine_switch_restart_title)
            .setMessage(getString(R.string.player_engine_switch_restart_message, targetEngineName))
            .setPositiveButton(R.string.sure) { _, _ ->
                if (isRecordingOrPaused()) {
                    // Recording is checked again because it may have started while this confirm
                    // dialog was open.
                    Log.w(TAG, "player engine switch confirm blocked while recording")
                    toast(R.string.player_engine_switch_recording_forbidden)
                    refreshPlayerEngineText()
                    return@setPositiveButton
                }
                // The preference is saved first, then the restart is marked, then the app
                // restarts, so the new process reads the new engine and the mark exists before the
                // restart begins.
                SharePreferenceUtils.setRtspPlayerEngine(targetEngine)
                refreshPlayerEngineText()
                HmxCrashRecoveryManager.markExpectedRestart(requireContext())
                // The restart is requested with the class of the activity currently hosting this
                // fragment.
                ActivityManager.getInstance().restartApp(requireActivity().javaClass)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> refreshPlayerEngineText() }
            .setOnCancelListener { refreshPlayerEngineText() }
            .show()
    }

    /** 录制状态为 0 或 2 时视为录制中或暂停中 */
    private fun isRecordingOrPaused(): Boolean {
        // A null LiveData value or a null recordState yields false here, so exit and engine
        // switching stay allowed when no state is known.
        val state = VideoPreviewStateLiveData.getInstance().value?.recordState
        return state == 0 || state == 2
    }
}
