package com.alratia.robot.ui.fragments.playFragment

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.torbenex.rtsp.TorbeNex

/**
 * Stacks a video SurfaceView, a hidden watermark and a cover in one FrameLayout, and starts, keeps
 * or stops the channel as the surface is created and destroyed.
 */
class GarnelioOsdPlayerFragment : Fragment() {
    private var channel: TorbeNex.Channel? = null
    private var rootView: FrameLayout? = null
    private var surfaceView: SurfaceView? = null
    private var watermarkPreview: ImageView? = null
    private var previewCover: ImageView? = null
    private var isAutoStart = false
    private var needPlay = true
    private var channelId = "GarnelioOsdPlayer"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context

        val root = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(android.graphics.Color.BLACK)
        }

        val surface = SurfaceView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            // The surface and overlays are neither clickable nor focusable, so they never consume
            // input meant for the parent.
            isClickable = false
            isFocusable = false
            // setSurfaceLifecycle exists only from API 33. This mode keeps the surface while the
            // view stays attached, even when it is hidden.
            if (PreviewContinuityPolicy.keepSurfaceWhileAttached(Build.VERSION.SDK_INT)) {
                setSurfaceLifecycle(SurfaceView.SURFACE_LIFECYCLE_FOLLOWS_ATTACHMENT)
                Log.i("PtzVideoDiag", "Garnelio preview surface lifecycle follows attachment: channelId=$channelId")
            }
        }
        root.addView(surface)

        val watermark = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            scaleType = ImageView.ScaleType.FIT_XY
            isClickable = false
            isFocusable = false
            visibility = View.GONE
        }
        root.addView(watermark)

        // The cover is added last, so it draws above the video and the watermark. It starts
        // visible over the surface.
        val cover = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            scaleType = ImageView.ScaleType.FIT_XY
            isClickable = false
            isFocusable = false
            visibility = View.VISIBLE
        }
        applyPreviewCoverContent(cover)
        root.addView(cover)

        rootView = root
        surfaceView = surface
        watermarkPreview = watermark
        previewCover = cover

        surface.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                Log.i("GarnelioOsdPlayer", "surfaceCreated: channelId=$channelId, valid=${holder.surface?.isValid}, needPlay=$needPlay")
                Log.i(
                    "PtzVideoDiag",
                    "Garnelio surfaceCreated: channelId=$channelId, valid=${holder.surface?.isValid}, " +
                            "needPlay=$needPlay, channelExists=${channel != null}, isAutoStart=$isAutoStart"
                )
                // Surface handoffs are tried first; if either reattach call takes this surface, no
                // new play starts. Otherwise play only when playback is wanted and either no
                // channel exists or the last surfaceDestroyed flagged a restart.
                if (!reattachPreviewSurfaceForRecording(holder, "surfaceCreated") &&
                    !reattachPreviewSurfaceKeepingChannel(holder, "surfaceCreated") &&
                    needPlay && (channel == null || isAutoStart)) {
                    play()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                Log.i("GarnelioOsdPlayer", "surfaceChanged: channelId=$channelId, format=$format, size=${width}x$height")
                Log.i(
                    "PtzVideoDiag",
                    "Garnelio surfaceChanged: channelId=$channelId, format=$format, size=${width}x$height, " +
                            "usable=${isSurfaceSizeUsable(width, height)}, channelExists=${channel != null}, isAutoStart=$isAutoStart"
                )
                handleSurfaceSizeChanged(width, height)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // The frame is grabbed first, while the holder's surface is still valid inside
                // this callback and before any detach or stop.
                capturePreviewFreezeFrame(holder)
                showPreviewCover("surfaceDestroyed")
                Log.i("GarnelioOsdPlayer", "surfaceDestroyed: channelId=$channelId, hasChannel=${channel != null}")
                Log.w(
                    "PtzVideoDiag",
                    "Garnelio surfaceDestroyed: channelId=$channelId, hasChannel=${channel != null}, needPlay=$needPlay"
                )
                // Either early return leaves the channel running and isAutoStart as it was.
                if (detachPreviewSurfaceForRecording("surfaceDestroyed")) {
                    return
                }
                if (detachPreviewSurfaceKeepingChannel("surfaceDestroyed")) {
                    return
                }
                // Restart on the next surface only if a channel was running and playback is still wanted.
                val hadChannel = channel != null
                stopChannelOnly()
                isAutoStart = hadChannel && needPlay
            }
        })

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerSecondScreenSurfaceProvider()
    }

}
