/*
 * Shows the device's storage directories in a list, lets the user pick one as the default save
 * path, and ejects USB storage after confirmation. The view model's directory LiveData fills the
 * adapter and hides the progress bar. Changes in storage status show the bar and, after a
 * one-second debounce, ask the model to reload. Picking an entry saves its path, updates the model
 * and signals the grandparent fragment through a fragment result.
 */
package com.alratia.robot.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.databinding.FragmentStorageSettingBinding
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.StorageData
import com.alratia.robot.ui.adapter.StorageAdapter
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.dialog.RemindYesOrNoDialog
import com.alratia.robot.ui.dialogs.SavePathChooseDialog
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.UsbEjectUtil
import com.alratia.robot.utils.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class StorageSettingFragment : BaseBindingFragment<FragmentStorageSettingBinding>() {
    val model by viewModels<StorageSettingViewModel>()

    val adapter: StorageAdapter by lazy { StorageAdapter() }

    override fun bindingInflate(): (
        LayoutInflater,
        ViewGroup?,
        Boolean
    ) -> FragmentStorageSettingBinding {
        return FragmentStorageSettingBinding::inflate
    }

    /**
     * Rebuilt on each read by appending "Project/" to the path FileUtil returns.
     */
    private val basePath: String
        get() = FileUtil.getFileSavePath() + "Project/"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.adapter = adapter

        // Each emission replaces the adapter's whole list and ends any loading state shown by the
        // status flow.
        model.storageDirectories.observe(viewLifecycleOwner, {
            adapter.setNewData(it)
            binding.progressBar.visibility = View.GONE
        })

        // The bar appears at once on every status change, but debounce means a burst of changes
        // within 1000 ms causes only one reload; collection stops with the view lifecycle.
        model.storageStatus.asFlow()
            .onEach { bindingSafe?.progressBar?.visibility = View.VISIBLE }
            .debounce(1000)
            .onEach { obtainStorageDirectories() }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Loads the list at start without waiting for a status change.
        obtainStorageDirectories()
        adapter.onItemClickListener = { storage, _ ->
            if (storage.canSelect) {
                // commit = true writes the preference synchronously, so it is stored before the
                // model update and the result below.
                BaseApplication.getSharedPreferences().edit(commit = true) {
                    putString(SavePathChooseDialog.KEY_DEFAULT_SAVE_PATH, storage.path)
                }
                model.updateStorageSelection(storage.path)
                // Notify the grandparent fragment to switch the root directory
                parentFragment?.parentFragment?.setFragmentResult(
                    "SWITCH-ROOT",
                    bundleOf("switch" to true)
                )
            }
        }

        // 弹出确认框 → 用户确认后执行弹出
        adapter.onEjectClickListener = { storage, _ ->
            showEjectConfirm(storage)
        }
    }

    private fun showEjectConfirm(storage: StorageData) {

        RemindYesOrNoDialog.getInstance(
            getString(R.string.eject_usb_confirm_title),
            getString(R.string.eject_usb_confirm_message, storage.name)
        ).setOnCancelSureListenerDsl {
            actionSure {
                doEject(storage)
            }
        }.show(childFragmentManager, "ejectConfirmDialog")
    }

    /**
     * 在 IO 线程弹出 USB 设备，提示结果后刷新存储列表。
     */
    private fun doEject(storage: StorageData) {
        // Tied to the view lifecycle, so the toasts and refresh are skipped once the view is gone;
        // the eject call runs on the IO dispatcher.
        viewLifecycleOwner.lifecycleScope.launch {
            toast(R.string.eject_usb_ejecting)
            val success = withContext(Dispatchers.IO) {
                UsbEjectUtil.eject(storage.path)
            }
            toast(if (success) R.string.eject_usb_success else R.string.eject_usb_fail)
            // 弹出后立即刷新列表
            obtainStorageDirectories()
        }
    }

    fun obtainStorageDirectories() {
        model.getAllStorageDirectories()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The model outlives the view, so its running storage job is cancelled here.
        model.storageJob?.cancel()
    }

    override fun onPause() {
        super.onPause()
        // Hides a bar left visible when the fragment pauses before the list arrives.
        binding.progressBar.visibility = View.GONE
    }
}
