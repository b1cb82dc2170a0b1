/*
 * Plays a local video file, whose path comes from the fragment arguments, in a Media3 ExoPlayer.
 * The player is built in onResume and released in onPause or onDestroyView. Each release saves the
 * position and the play flag, so the next start continues from the same place. Fullscreen state
 * moves through fragment results: a fullscreen button click sends "SWITCHSCREEN", and a
 * "CHECKSRCEEN" result updates pendingScreenState. That state is put back on the button each time
 * a player is attached.
 */
package com.alratia.robot.ui.fragments.video

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.alratia.databinding.FragmentExoPlayerBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.player.SpeedOnlySettingsPlayer
import com.licheedev.myutils.LogPlus
import com.nsp3ct.CctvRobot.R
import java.io.File

class ExoPlayerFragment : BaseBindingFragment<FragmentExoPlayerBinding>() {
    /**
     * Non-null only between ensurePlayerStarted and releasePlayer, and both methods use null to
     * mean "not started".
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Holds the last fullscreen state from the arguments or the parent, so a player built later
     * shows the right button state.
     */
    private var pendingScreenState = false
    /**
     * Written by releasePlayer and read by the next ensurePlayerStarted. For example, pausing at
     * 12000 ms while playing restarts at 12000 ms with playback on. The starting values 0 and
     * false give a first start from the beginning without autoplay.
     */
    private var resumePositionMs: Long = 0L
    private var resumePlayWhenReady = false

    companion object {
        /**
         * The "Path" and "ScreenState" keys must match the keys read in onViewCreated and
         * ensurePlayerStarted.
         */
        fun newInstance(path: String, screenState: Boolean = false): ExoPlayerFragment {
            return ExoPlayerFragment().apply {
                arguments = bundleOf(
                    "Path" to path,
                    "ScreenState" to screenState
                )
            }
        }
    }

    override fun bindingInflate(): (LayoutInflater, ViewGroup?, Boolean) -> FragmentExoPlayerBinding {
        return FragmentExoPlayerBinding::inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pendingScreenState = requireArguments().getBoolean("ScreenState", false)
        binding.playerview.setFullscreenButtonState(pendingScreenState)
        binding.playerview.findViewById<View>(R.id.exo_fullscreen)
            .visibility = View.VISIBLE
        // The fragment only reports the requested state to its parent, and the button state
        // changes again only when a "CHECKSRCEEN" result arrives.
        binding.playerview.setFullscreenButtonClickListener { isFullScreen ->
            parentFragment?.setFragmentResult(
                "SWITCHSCREEN", bundleOf("ScreenState" to isFullScreen)
            )
        }
        binding.playerview.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
            LogPlus.e("我来了影藏===>" + visibility)
            // Both lookups use nullable calls, so if either is missing no transition runs.
            val motionLayout = bindingSafe?.playerview?.findViewById<MotionLayout>(com.alratia.R.id.rootMotion)
            // Animate the controller layout in when shown, out otherwise
            if (visibility == View.VISIBLE) {
                motionLayout?.transitionToStart()
            } else {
                motionLayout?.transitionToEnd()
            }
        })
        // Keeps the new state in pendingScreenState so that a player started later still gets it.
        // This applies even when no view is shown right now.
        parentFragment?.setFragmentResultListener("CHECKSRCEEN") { requestKey, result ->
            pendingScreenState = result.getBoolean("ScreenState", false)
            bindingSafe?.playerview?.setFullscreenButtonState(pendingScreenState)
            LogPlus.e("当前屏幕的状态==>${pendingScreenState}===>${pendingScreenState}")
        }
    }

    override fun onResume() {
        super.onResume()
        // Builds a new player only if the one before was released or never created.
        ensurePlayerStarted()
    }

    override fun onPause() {
        // Releasing before super saves the position while the player still holds it.
        releasePlayer("onPause")
        super.onPause()
    }

    private fun ensurePlayerStarted() {
        // Stops a second player from being built on a repeated resume.
        if (exoPlayer != null) {
            return
        }
        val path = requireArguments().getString("Path").orEmpty()
        // A missing or empty path leaves the view with no player.
        if (path.isEmpty()) {
            return
        }
        val player = ExoPlayer.Builder(requireContext()).build()
        exoPlayer = player
        binding.playerview.player = SpeedOnlySettingsPlayer(player)
        binding.playerview.setFullscreenButtonState(pendingScreenState)
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(File(path))))
        // Restore the position and play state saved by the last release
        if (resumePositionMs > 0L) {
            // ExoPlayer accepts a seek before prepare, and playback then starts from this
            // position.
            player.seekTo(resumePositionMs)
        }
        // Set before prepare, so playback starts as soon as the media is ready, but only if it was
        // playing at release.
        player.playWhenReady = resumePlayWhenReady
        player.prepare()
    }

    private fun releasePlayer(reason: String) {
        val player = exoPlayer ?: return
        // Clearing the field first makes a later call return at once, for example onDestroyView
        // after onPause.
        exoPlayer = null
        // Read before stop, because these values are lost once the player stops.
        resumePositionMs = player.currentPosition
        resumePlayWhenReady = player.playWhenReady
        bindingSafe?.playerview?.player = null
        // Stop and surface clearing are each caught on their own, so a failure in either still
        // reaches release.
        try {
            player.stop()
        } catch (e: Exception) {
            LogPlus.e("ExoPlayerFragment stop failed: reason=$reason, ${e.message}")
        }
        try {
            player.clearVideoSurface()
        } catch (e: Exception) {
            LogPlus.e("ExoPlayerFragment clear surface failed: reason=$reason, ${e.message}")
        }
        player.release()
    }

    override fun onDestroyView() {
        releasePlayer("onDestroyView")
        super.onDestroyView()
    }
}
