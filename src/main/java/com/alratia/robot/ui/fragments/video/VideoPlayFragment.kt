/*
 * Plays the argument path in a playerbase video view, with a ControllerCover kept in a
 * ReceiverGroup. The cover's speed callback steps the speed, and its screen callback flips the
 * shared fullscreen flag and reports the new value to the parent as "SWITCHSCREEN". A
 * "CHECKSRCEEN" result from the parent sets the same flag. Playback is paused in onPause and
 * stopped in onDestroyView, where the receivers are also removed.
 */
package com.alratia.robot.ui.fragments.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import com.alratia.databinding.FragmentVideoPlayBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.fragments.video.baseplayer.ControllerCover
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.receiver.ReceiverGroup
import com.licheedev.myutils.LogPlus

class VideoPlayFragment : BaseBindingFragment<FragmentVideoPlayBinding>() {
    /**
     * The cover is added under "controller_cover", which is the same key removed in onDestroyView.
     */
    val mReceiverGroup = ReceiverGroup()
    /**
     * The same instance is passed to the cover, so a change here is visible to the cover.
     */
    val isFullScreen = ObservableBoolean(false)

    companion object {
        fun newInstance(path: String, screenState: Boolean = false): VideoPlayFragment {
            return VideoPlayFragment().apply {
                arguments = bundleOf(
                    "Path" to path,
                    "ScreenState" to screenState
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        binding.videoView.pause()
    }

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentVideoPlayBinding {
        return FragmentVideoPlayBinding::inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bindingVideoView = binding.videoView
        // A missing path becomes an empty string and is still passed to DataSource.
        val path: String = requireArguments().getString("Path") ?: ""
        val source = DataSource(path)
        isFullScreen.set(requireArguments().getBoolean("ScreenState", false))
        // Captured by the callback, so it lasts across clicks but goes back to 1.0 each time the
        // view is created.
        var speed = 1.0f
        val coverPlayer = ControllerCover(
            bindingVideoView.context,
            bindingVideoView,
            path,
            isFullScreen
        )
        // Step playback speed by 0.5 within [0.5, 4.0]
        coverPlayer.onSpeedCallback = {
            speed = if (it) {
                // The result is clamped and then returned to the cover. For example, up from 4.0
                // gives 4.5, which is clamped to 4.0. Down from 0.5 gives 0.0, which is raised to
                // 0.5.
                speed + 0.5f
            } else {
                speed - 0.5f
            }
            speed = speed.coerceIn(0.5f, 4.0f)
            bindingVideoView.setSpeed(speed)
            speed
        }
        // Flips the shared flag first, so the value sent to the parent is the new state.
        coverPlayer.screenOnClicCallback = {
            coverPlayer.isFullScreen.set(!coverPlayer.isFullScreen.get())
            parentFragment?.setFragmentResult(
                "SWITCHSCREEN", bundleOf("ScreenState" to coverPlayer.isFullScreen.get())
            )
        }
        mReceiverGroup.addReceiver("controller_cover", coverPlayer)

        // The receiver group is attached before the data source is set.
        bindingVideoView.setReceiverGroup(mReceiverGroup)
        bindingVideoView.setDataSource(source)
        parentFragment?.setFragmentResultListener("CHECKSRCEEN") { requestKey, result ->
            val newScreenState = result.getBoolean("ScreenState", false)
            isFullScreen.set(newScreenState)
            LogPlus.e("当前屏幕的状态==>${newScreenState}===>${isFullScreen.get()}")
        }
    }

    override fun onDestroyView() {
        // Stops playback before the receivers are removed and the view is torn down.
        binding.videoView.stop()
        binding.videoView.stopPlayback()
        mReceiverGroup.removeReceiver("controller_cover")
        mReceiverGroup.removeReceiver("error_cover")
        super.onDestroyView()
    }
}
