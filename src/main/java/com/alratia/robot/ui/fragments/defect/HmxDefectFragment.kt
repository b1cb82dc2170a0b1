/*
 * Shows one defect section: it finds the section whose sid matches the navigation argument, puts
 * it in the view model, attaches a lifecycle-bound defect UI helper and plays the section's first
 * video. While the section loads, a non-cancelable loading dialog blocks input; any failure is
 * logged, shown as a toast and pops back. The player and dialog are kept in fields so
 * onDestroyView can release them.
 */
package com.alratia.robot.ui.fragments.defect

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.alratia.R
import com.alratia.databinding.FragmentDefectHmxBinding
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.fragments.HmxPipelineViewModel
import com.alratia.robot.ui.fragments.fmLifecycle.LifecycleDefectUi
import com.alratia.robot.ui.player.SpeedOnlySettingsPlayer
import com.alratia.robot.utils.DialogUtils
import com.alratia.robot.utils.toast
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HmxDefectFragment : BaseBindingFragment<FragmentDefectHmxBinding>() {

    private var player: ExoPlayer? = null
    private var loadingDialog: Dialog? = null
    private var mLifecycleDefectUi: LifecycleDefectUi? = null

    val args by navArgs<HmxDefectFragmentArgs>()
    val model: HmxPipelineViewModel by viewModels()
    var onDismissClick: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.model = model
        binding.lifecycleOwner = viewLifecycleOwner
        seOnClick()

        binding.includeItemOfDefectDetail.apply {
            tvComment.isEnabled = false
            clockView.setIsStartToEnd(true)
        }

        val hmiContext = HmiUipAppConstants.currentProject
        // The current project's section is reused only when its sid equals args.sid; otherwise the
        // store lookup below runs on the IO dispatcher.
        val sectionFromProject = hmiContext?.currSection
            ?.takeIf { it.sid == args.sid }

        val loading = DialogUtils.showLoadingDialog(
            requireContext(),
            getString(R.string.loading)
        )
        loading.setCancelable(false)
        loading.show()
        loadingDialog = loading

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // With no current project the result stays null, so check throws and the generic
                // catch handles it like a failed lookup.
                val section = sectionFromProject
                    ?: withContext(Dispatchers.IO) {
                        hmiContext?.let { ctx ->
                            ReportLibraryProjectStore.getSection(ctx, args.sid)
                        }
                    }
                check(section != null) { "Section not found: ${args.sid}" }

                // The section must be set before the helper and initVideoView run, because
                // initVideoView reads model.sec.value.
                model.sec.value = section

                mLifecycleDefectUi = LifecycleDefectUi(
                    requireContext(),
                    binding,
                    parentFragmentManager,
                    model
                )
                viewLifecycleOwner.lifecycle.addObserver(mLifecycleDefectUi!!)
                initVideoView()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("HmxDefectFragment", "Load section failed: ${args.sid}", e)
                R.string.aaaUnknowError.toast()
                findNavController().popBackStack()
            } finally {
                loading.dismiss()
                // The field is cleared only if it still holds this dialog, because onDestroyView
                // may already have dismissed it and set it to null.
                if (loadingDialog == loading) {
                    loadingDialog = null
                }
            }
        }
    }

    private fun initVideoView() {
        // Only the first video path is played; with no path, no player is built and player stays
        // null.
        model.sec.value?.videoPath?.firstOrNull()?.let { path ->
            binding.includeItemOfDefectDetail.baseVideoView.player =
                ExoPlayer.Builder(requireContext())
                    .setSeekForwardIncrementMs(5000)
                    .setSeekBackIncrementMs(5000)
                    .build()
                    .also { player = it }
                    .let { SpeedOnlySettingsPlayer(it) }
            player?.apply {
                setMediaItem(MediaItem.fromUri(Uri.fromFile(File(path))))
                prepare()
                // play is posted, so it runs in a later main-thread message, after prepare has
                // returned.
                binding.viewBtnW.post {
                    play()
                }
            }
        }
    }

    fun seOnClick() {
        binding.tv2btnDismiss.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentDefectHmxBinding =
        FragmentDefectHmxBinding::inflate

    override fun onDestroyView() {
        loadingDialog?.dismiss()
        loadingDialog = null
        mLifecycleDefectUi = null
        // The player is detached from the view before it is released, so the view holds no
        // released player.
        binding.includeItemOfDefectDetail.baseVideoView.player = null
        player?.release()
        player = null
        super.onDestroyView()
    }


    companion object {

        /**
         * Both SECTION and sid are bundled, but this fragment reads only sid, through args.
         */
        fun newInstance(sec: Section) = HmxDefectFragment().apply {
            arguments = bundleOf("SECTION" to sec, "sid" to sec.sid)
        }
    }
}
