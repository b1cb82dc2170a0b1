/*
 * Hosts an RTSP playback view that opens a TorbeNex channel onto a SurfaceView, covers it with a
 * mask until decoding looks stable, and draws a draggable watermark preview above it. Every
 * playback request sets playbackStartPending and goes through startPendingPlaybackIfReady, which
 * waits until both the view binding and a valid Surface exist; onViewCreated and surfaceCreated
 * call it again. The live playerChannel is shared state read by the recording, screenshot, push
 * and layout methods; when it is null they return false, an empty list or a fallback value.
 * currentWatermarkSpec is the one spec that is sent to the channel, the push controller and the
 * preview overlay whenever it changes. When the surface is lost, a PixelCopy of the last frame is
 * shown in the mask, and onDestroyView stops everything before dropping the binding.
 */
package com.torbenex.rtsp

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import android.view.Choreographer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.torbenex.nativebridge.RtspPackageGuard
import com.torbenex.rtsp.databinding.FragmentTorbeNexBinding
import com.torbenex.rtsp.decoder.hardware.HardwareDecodeStrategies
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Channel callbacks reach the views only through post, Choreographer or postDelayed, so all view
 * work here stays on the main thread.
 */
class TorbeNexFragment : Fragment() {

    private var _binding: FragmentTorbeNexBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why most methods check
     * _binding for null before touching any view.
     */
    private val binding get() = _binding!!
    /**
     * Created on first use and kept for the fragment's lifetime; it builds each channel and
     * performs the screenshot captures.
     */
    private val torbeNex by lazy { TorbeNex.create() }
    private var playerChannel: TorbeNex.Channel? = null
    private var pushController: RtspPushController? = null
    private var currentWatermarkSpec: WatermarkSpec? = null
    private var previewWatermarkController: PreviewWatermarkOverlayController? = null
    /**
     * Set from the channel's shared-preview callback and reset to false in stopActivePlayback.
     */
    private var sharedPreviewActive = false
    private var currentDecoderMode = DecoderMode.AUTO
    private var currentUrl: String? = null
    /**
     * Counts reconnect callbacks that carry a non-empty message, up to maxReconnectAttempts, and
     * is reset to 0 whenever a start succeeds or fails.
     */
    private var reconnectAttempts = 0
    private val maxReconnectAttempts = 3
    /**
     * True while a URL is waiting to start. It is cleared only when a start begins or stop() runs,
     * and it is set again when a start throws, so the next surfaceCreated retries.
     */
    private var playbackStartPending = false
    /**
     * Posted hide runnable for the mask, kept so showMask and hideStartupMask can cancel it.
     */
    private var pendingStartupMaskHide: Runnable? = null
    /**
     * Elapsed-realtime time at which rendered frames were first seen in this mask cycle; 0 means
     * none yet.
     */
    private var startupFirstRenderedAtMs = 0L
    /**
     * True once a hide has been scheduled in this mask cycle, so later status updates do not
     * schedule another.
     */
    private var startupFirstFrameStablePosted = false
    /**
     * Bumped on every show and hide of the mask; a frame callback that carries an older value does
     * nothing.
     */
    private var startupMaskGeneration = 0
    /**
     * Last captured surface frame, owned by this fragment and recycled when it is replaced or
     * cleared.
     */
    private var resumeFrameBitmap: Bitmap? = null
    /**
     * Thread and handler created lazily to receive PixelCopy results while the main thread waits
     * on them.
     */
    private var resumeCaptureThread: HandlerThread? = null
    private var resumeCaptureHandler: Handler? = null

    /**
     * Normalized offset between the touch point and the item origin, so the item keeps its grip
     * point instead of jumping to the finger. Example: touch at x 0.5 on an item at 0.4 gives
     * offset 0.1, and moving the finger to 0.7 places the item at 0.6.
     */
    private data class OverlayDragState(
        val itemId: String,
        val offsetX: Float,
        val offsetY: Float
    )

    private var overlayDragState: OverlayDragState? = null

    /**
     * Re-runs the layout at once: true fills the parent, and false letterboxes to the stream's
     * aspect ratio once the stream size is known.
     */
    var isFillMode = true
        set(value) {
            field = value
            updateSurfaceLayout()
        }

    /**
     * Stores the mode for channels created later and forwards it to any live channel and push
     * controller; pushResolutionStrategy maps every mode to the same strategy.
     */
    var decoderMode: DecoderMode
        get() = currentDecoderMode
        set(mode) {
            currentDecoderMode = mode
            playerChannel?.setDecoderMode(mode)
            pushController?.setResolutionStrategy(mode.pushResolutionStrategy())
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTorbeNexBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSurfaceView()
        setupWatermarkPreview()
        // Arguments are used only when play() has not already set a URL, so an explicit play()
        // call takes precedence over the argument.
        if (currentUrl == null) {
            arguments?.getString("url")?.let { url ->
                currentUrl = url
                playbackStartPending = true
            }
        }
        // Usually returns early here because the Surface is not created yet; surfaceCreated picks
        // up the pending start.
        startPendingPlaybackIfReady()
    }

    private fun setupSurfaceView() {
        // The surface stays below the sibling views, so startupMask and watermarkPreview draw over
        // the video.
        binding.playerSurface.setZOrderOnTop(false)
        binding.playerSurface.setZOrderMediaOverlay(false)
        binding.playerSurface.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                Log.d(TAG, "surfaceCreated")
                // With a start pending, the new surface starts playback. Otherwise the existing
                // channel is reattached to the recreated surface.
                if (playbackStartPending) {
                    startPendingPlaybackIfReady()
                } else {
                    playerChannel?.updatePreviewSurface(holder.surface)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                updateSurfaceLayout()
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                Log.d(TAG, "surfaceDestroyed")
                // The last frame is captured while the surface is still valid and shown in the
                // mask, then the channel is detached. Swapping these steps would leave nothing
                // valid to copy.
                if (playerChannel != null) {
                    showResumeFrameMask(captureResumeFrame(holder))
                }
                playerChannel?.updatePreviewSurface(null)
            }
        })
    }

    private fun setupWatermarkPreview() {
        val context = requireContext()
        // The controller gets a bring-to-front callback that also keeps a visible mask above the
        // overlay.
        previewWatermarkController = PreviewWatermarkOverlayController(
            context = context,
            overlayView = binding.watermarkPreview,
            bringToFront = ::bringPreviewOverlayToFront
        )

        // A clickable overlay keeps receiving the touch stream, and handleOverlayTouch decides
        // which events start or move a drag.
        binding.watermarkPreview.isClickable = true
        binding.watermarkPreview.setOnTouchListener { _, event ->
            handleOverlayTouch(event)
        }
    }

    fun play(url: String, watermarkSpec: WatermarkSpec? = null) {
        Log.d(TAG, "play requested")
        RtspPackageGuard.ensureAuthorized(context)
        currentUrl = url
        // A null spec keeps the previous watermark instead of clearing it.
        currentWatermarkSpec = watermarkSpec ?: currentWatermarkSpec
        playbackStartPending = true
        startPendingPlaybackIfReady()
    }

    /**
     * Each unmet precondition returns while the pending flag stays set, so a later onViewCreated
     * or surfaceCreated call retries with the same URL.
     */
    private fun startPendingPlaybackIfReady() {
        if (!playbackStartPending) return
        val url = currentUrl ?: return
        if (_binding == null) {
            Log.d(TAG, "Playback deferred until Fragment view is created")
            return
        }
        val hostContext = context ?: return
        val previewSurface = binding.playerSurface.holder
        if (previewSurface.surface == null || !previewSurface.surface.isValid) {
            Log.d(TAG, "Playback deferred until preview Surface is valid")
            return
        }

        RtspPackageGuard.ensureAuthorized(hostContext)
        // Only after every check passes is the flag cleared. The previous channel and push are
        // then torn down, and a black mask covers the surface.
        playbackStartPending = false
        stopActivePlayback()
        showStartupMask()

        // Declared outside the try so that a channel created before a later failure can still be
        // stopped in the catch block.
        var createdChannel: TorbeNex.Channel? = null
        try {
            val channel = torbeNex.createChannel(
                name = "FragmentPlayer",
                url = url,
                previewSurface = previewSurface.surface,
                decoderMode = currentDecoderMode,
                context = hostContext
            )
            createdChannel = channel

            // A new stream size changes the letterbox size, so the layout is redone on the main
            // thread.
            channel.setOnStreamInfoChanged { _, _, _, _ ->
                _binding?.playerSurface?.post { updateSurfaceLayout() }
            }

            channel.setOnReconnecting { message ->
                Log.w(TAG, "Reconnecting: $message")
                // This only counts attempts and does not stop reconnection; the counter stops
                // rising at maxReconnectAttempts.
                if (message.isNotEmpty() && reconnectAttempts < maxReconnectAttempts) {
                    reconnectAttempts++
                    // The URL may carry credentials, so it is not logged.
                    Log.d(TAG, "Reconnection attempt #$reconnectAttempts")
                }
            }

            channel.setOnSharedPreviewChanged { active ->
                _binding?.root?.post {
                    applySharedPreviewOverlay(active)
                }
            }

            channel.setOnDecoderStatusChanged { status ->
                Log.d(TAG, "Decoder status changed: ${status.message}")
                // Each status update is a chance to schedule hiding the mask, and it is handled on
                // the main thread.
                _binding?.startupMask?.post { scheduleStartupMaskHide(status) }

                // 检查解码错误
                if (status.message.contains("error", ignoreCase = true) ||
                    status.message.contains("failed", ignoreCase = true)) {
                    Log.e(TAG, "Decoder error occurred: ${status.message}")
                }
            }

            channel.start()
            // The watermark is applied after start() and the preview is forced to redraw with it.
            currentWatermarkSpec?.let { spec ->
                channel.updateWatermarkSpec(spec)
                refreshPreviewWatermark(force = true)
            }

            // Assigned only after start() succeeds, so isPlaying and the other methods never see a
            // channel that failed to start. Status callbacks that arrive before this point read
            // streamFps as 0 in shouldHoldHardwareStartupMask.
            playerChannel = channel
            reconnectAttempts = 0
        } catch (e: Exception) {
            // On failure the partial channel is stopped and its errors ignored, the start is
            // re-armed for the next surfaceCreated, and the mask is removed so the view is not
            // left covered.
            Log.e(TAG, "Failed to start playback", e)
            runCatching { createdChannel?.stop() }
            reconnectAttempts = 0
            playbackStartPending = true
            hideStartupMask()
        }
    }

    fun stop() {
        // Clearing the flag keeps a later surfaceCreated from restarting playback.
        playbackStartPending = false
        stopActivePlayback()
    }

    /**
     * Tears down in this order: push, channel, overlay, then the mask and resume frame. The view
     * steps are skipped when the binding is gone.
     */
    private fun stopActivePlayback() {
        stopRtspPush()
        playerChannel?.stop()
        playerChannel = null
        sharedPreviewActive = false
        previewWatermarkController?.clear()
        if (_binding != null) {
            hideStartupMask()
            clearResumeFrame()
        }
    }

    /**
     * True as soon as a start succeeded, even before any frame renders or while reconnecting.
     */
    fun isPlaying(): Boolean = playerChannel != null

    private fun showStartupMask() {
        // A fresh start always uses a black mask, so any frame kept from a surface loss is dropped
        // first.
        clearResumeFrame()
        showMask(null)
    }

    private fun showResumeFrameMask(frame: Bitmap?) {
        showMask(frame)
    }

    /**
     * Resets all hide bookkeeping and bumps the generation, which cancels or invalidates any hide
     * from the previous cycle. With a frame the background is transparent and the bitmap is shown;
     * with null the mask is solid black.
     */
    private fun showMask(frame: Bitmap?) {
        if (_binding == null) return
        pendingStartupMaskHide?.let { binding.startupMask.removeCallbacks(it) }
        pendingStartupMaskHide = null
        startupFirstRenderedAtMs = 0L
        startupFirstFrameStablePosted = false
        startupMaskGeneration++
        binding.startupMask.setBackgroundColor(if (frame == null) Color.BLACK else Color.TRANSPARENT)
        binding.startupMask.setImageBitmap(frame)
        binding.startupMask.visibility = View.VISIBLE
        // Puts the mask above both the surface and the watermark overlay.
        binding.startupMask.bringToFront()
    }

    /**
     * Blocks the calling thread for up to RESUME_FRAME_COPY_TIMEOUT_MS while PixelCopy delivers
     * its result on the capture thread. Any failure returns the previously kept frame, which may
     * be null.
     */
    private fun captureResumeFrame(holder: SurfaceHolder): Bitmap? {
        if (!holder.surface.isValid) return resumeFrameBitmap
        val sourceWidth = binding.playerSurface.width
        val sourceHeight = binding.playerSurface.height
        // A view that has not been laid out has nothing to copy.
        if (sourceWidth <= 0 || sourceHeight <= 0) return resumeFrameBitmap

        val (bitmapWidth, bitmapHeight) = resolveResumeFrameSize(sourceWidth, sourceHeight)
        val bitmap = runCatching {
            Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        }.getOrElse { error ->
            Log.w(TAG, "Unable to allocate resume frame ${bitmapWidth}x$bitmapHeight", error)
            return resumeFrameBitmap
        }
        // The latch and lock decide who owns the bitmap: whichever side finds the other has given
        // up recycles it.
        val latch = CountDownLatch(1)
        val lock = Any()
        var copyResult = PixelCopy.ERROR_UNKNOWN
        var timedOut = false

        runCatching {
            PixelCopy.request(holder.surface, bitmap, { result ->
                synchronized(lock) {
                    copyResult = result
                    latch.countDown()
                    // A result arriving after the waiter timed out recycles the bitmap here,
                    // because the waiter has already returned without it.
                    if (timedOut && !bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                }
            }, resumeCaptureHandler())
        }.onFailure { error ->
            Log.w(TAG, "Unable to request resume frame", error)
        }.getOrElse {
            // Reached only when request() throws; the bitmap was never handed to PixelCopy, so it
            // is freed here.
            bitmap.recycle()
            return resumeFrameBitmap
        }

        val finished = runCatching {
            latch.await(RESUME_FRAME_COPY_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        }.onFailure {
            // An interrupted wait counts as not finished, and the thread's interrupt flag is
            // restored.
            Thread.currentThread().interrupt()
        }.getOrDefault(false)
        if (!finished) {
            synchronized(lock) {
                timedOut = true
                // If the callback counted down between the timed-out await and taking the lock, it
                // saw timedOut as false and kept the bitmap, so the waiter frees it here.
                if (latch.count == 0L && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            Log.w(TAG, "Resume frame copy timed out")
            return resumeFrameBitmap
        }
        if (copyResult != PixelCopy.SUCCESS) {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            Log.w(TAG, "Resume frame copy skipped result=$copyResult")
            return resumeFrameBitmap
        }

        // The new frame replaces the stored one, and the old bitmap is recycled unless it is the
        // same object. The caller then shows the new bitmap in the mask.
        val oldFrame = resumeFrameBitmap
        resumeFrameBitmap = bitmap
        if (oldFrame != bitmap && oldFrame != null && !oldFrame.isRecycled) {
            oldFrame.recycle()
        }
        return bitmap
    }

    /**
     * Scales so that the longer side is at most RESUME_FRAME_MAX_LONG_EDGE while keeping the
     * aspect ratio. Example: 1920x1080 gives scale 0.6667 and 1280x720; 800x600 is returned
     * unchanged. Each side is at least 1.
     */
    private fun resolveResumeFrameSize(sourceWidth: Int, sourceHeight: Int): Pair<Int, Int> {
        val longEdge = maxOf(sourceWidth, sourceHeight)
        if (longEdge <= RESUME_FRAME_MAX_LONG_EDGE) {
            return sourceWidth to sourceHeight
        }
        val scale = RESUME_FRAME_MAX_LONG_EDGE.toFloat() / longEdge.toFloat()
        return (sourceWidth * scale).roundToInt().coerceAtLeast(1) to
            (sourceHeight * scale).roundToInt().coerceAtLeast(1)
    }

    private fun resumeCaptureHandler(): Handler {
        // One thread is created on first use and reused for every capture until
        // releaseResumeFrameCapture.
        resumeCaptureHandler?.let { return it }
        val thread = HandlerThread("garnelio-resume-frame")
        thread.start()
        resumeCaptureThread = thread
        return Handler(thread.looper).also { resumeCaptureHandler = it }
    }

    private fun clearResumeFrame() {
        if (_binding != null) {
            // The image is removed from the mask before recycling, so the ImageView never draws a
            // recycled bitmap.
            binding.startupMask.setImageDrawable(null)
        }
        resumeFrameBitmap?.takeIf { !it.isRecycled }?.recycle()
        resumeFrameBitmap = null
    }

    /**
     * quitSafely lets callbacks already queued run before the looper ends. With the handler
     * dropped, the next capture starts a new thread.
     */
    private fun releaseResumeFrameCapture() {
        resumeCaptureHandler = null
        resumeCaptureThread?.quitSafely()
        resumeCaptureThread = null
    }

    /**
     * Runs on the main thread for each status update and schedules at most one hide per mask
     * cycle, and only while the mask is showing.
     */
    private fun scheduleStartupMaskHide(status: DecoderStatus) {
        if (_binding == null || binding.startupMask.visibility != View.VISIBLE) return
        if (pendingStartupMaskHide != null || startupFirstFrameStablePosted) return

        val renderedFrames = status.renderedFramesInEpoch
        // No frames rendered in the current epoch means decoding has not produced output yet.
        if (renderedFrames <= 0L) return
        // The hold delay is measured from the first status that reported rendered frames.
        if (startupFirstRenderedAtMs == 0L) {
            startupFirstRenderedAtMs = SystemClock.elapsedRealtime()
        }
        val stableFrameThreshold = if (status.activeEngine == DecoderEngine.FFMPEG) {
            FFMPEG_STARTUP_MIN_STABLE_FRAMES
        } else {
            HARDWARE_STARTUP_MIN_STABLE_FRAMES
        }
        // Both engines currently need 3 rendered frames.
        if (renderedFrames < stableFrameThreshold) return
        val isRecoveryStartup = status.recoveryEpoch > 0L
        val hasTransportFpsBaseline = status.inputFps > 0f || status.renderedFps > 0f
        // A recovery start with no fps figures needs more proof. Example: recoveryEpoch 1, both
        // fps values 0, 5 frames returns here; at 10 frames the hide proceeds.
        if (isRecoveryStartup && !hasTransportFpsBaseline) {
            if (renderedFrames < RECOVERY_MASK_MIN_STABLE_FRAMES_WITHOUT_FPS) return
        }

        val runnable = Runnable {
            pendingStartupMaskHide = null
            hideStartupMask()
        }
        pendingStartupMaskHide = runnable
        startupFirstFrameStablePosted = true
        val generation = startupMaskGeneration
        // Hold time is 200 ms for FFmpeg, 500 ms for hardware when shouldHoldHardwareStartupMask
        // says so, and 150 ms otherwise.
        val stableHoldMs = when {
            status.activeEngine == DecoderEngine.FFMPEG -> FFMPEG_STARTUP_STABLE_HOLD_MS
            shouldHoldHardwareStartupMask(status) -> HARDWARE_RK_2MP_STARTUP_MASK_DELAY_MS
            else -> HARDWARE_STARTUP_STABLE_HOLD_MS
        }
        val elapsed = SystemClock.elapsedRealtime() - startupFirstRenderedAtMs
        // Time already passed since the first frame counts toward the hold. Example: a 150 ms hold
        // with the first frame 120 ms ago gives 30 ms, and 400 ms ago gives 0.
        val delayMs = (stableHoldMs - elapsed).coerceAtLeast(0L)

        // Deferred to the next frame callback; the generation check drops it if the mask was shown
        // or hidden again in the meantime.
        Choreographer.getInstance().postFrameCallback {
            val view = _binding ?: return@postFrameCallback
            if (startupMaskGeneration != generation || view.startupMask.visibility != View.VISIBLE) {
                return@postFrameCallback
            }
            view.startupMask.postDelayed(runnable, delayMs)
        }
    }

    /**
     * True only for the hardware engine at a stream size of 1.8 to 2.3 million pixels (1920x1080
     * is 2,073,600). It also needs either 50 fps or more from the channel or the status, or, when
     * HardwareDecodeStrategies.isRockchipDevice() is true, a rate near 25 or 30.
     */
    private fun shouldHoldHardwareStartupMask(status: DecoderStatus): Boolean {
        if (status.activeEngine != DecoderEngine.HARDWARE) return false

        val pixels = status.width.toLong() * status.height.toLong()
        val is2Mp = pixels in TWO_MP_MIN_PIXELS..TWO_MP_MAX_PIXELS
        // Reads 0 when no channel is assigned yet, so only status.inputFps can qualify.
        val streamFps = playerChannel?.streamFps ?: 0f
        val is50OrHigherFps =
            streamFps >= HARDWARE_HIGH_FPS_STARTUP_THRESHOLD ||
                status.inputFps >= HARDWARE_HIGH_FPS_STARTUP_THRESHOLD
        val is25Or30Fps =
            HardwareDecodeStrategies.isRockchipDevice() &&
                (
                    isStartupProtectedStandardFps(streamFps) ||
                        isStartupProtectedStandardFps(status.inputFps)
                    )

        return is2Mp && (is50OrHigherFps || is25Or30Fps)
    }

    /**
     * Accepts values within 2 of 25 or 30. Example: 24.0 and 31.5 pass, 27.5 fails, and 0 or
     * negative values always fail.
     */
    private fun isStartupProtectedStandardFps(fps: Float): Boolean {
        return fps > 0f &&
            (
                abs(fps - 25f) <= STANDARD_FPS_STARTUP_MASK_TOLERANCE ||
                    abs(fps - 30f) <= STANDARD_FPS_STARTUP_MASK_TOLERANCE
                )
    }

    private fun hideStartupMask() {
        if (_binding == null) return
        // Uses the same reset as showMask, including the generation bump, so a hide already in
        // flight cannot run twice.
        pendingStartupMaskHide?.let { binding.startupMask.removeCallbacks(it) }
        pendingStartupMaskHide = null
        startupFirstRenderedAtMs = 0L
        startupFirstFrameStablePosted = false
        startupMaskGeneration++
        binding.startupMask.visibility = View.GONE
        // Once the mask is gone, the watermark overlay goes back above the surface.
        if (binding.watermarkPreview.visibility == View.VISIBLE) {
            binding.watermarkPreview.bringToFront()
        }
    }

    /**
     * Returns false without recording when no channel exists or the fragment is detached. Note
     * that the spec becomes current before the context check, so it is kept even in the detached
     * case. Exceptions from the channel's startRecording reach the caller.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun startRecording(
        file: File,
        spec: WatermarkSpec = currentWatermarkSpec ?: WatermarkSpec.NONE,
        allowResolutionDowngrade: Boolean = false,
        format: RtspWatermarkRecorder.OutputFormat = RtspWatermarkRecorder.OutputFormat.MP4,
        onDurationChangedMs: ((Long) -> Unit)? = null,
        frameRateMode: RecordingFrameRateMode = RecordingFrameRateMode.FPS_25,
        segmentSizeGb: Double = 0.0,
        encoderMode: RecordingEncoderMode = RecordingEncoderMode.DEFAULT,
        decodeMode: RecordingDecodeMode = RecordingDecodeMode.HARDWARE,
        onSafetyStopped: ((String) -> Unit)? = null
    ): Boolean {
        val channel = playerChannel ?: return false
        currentWatermarkSpec = spec
        val hostContext = context ?: return false
        RtspPackageGuard.ensureAuthorized(hostContext)
        channel.startRecording(
            context = hostContext,
            outputFile = file,
            watermarkSpec = spec,
            allowAutomaticDownscale = allowResolutionDowngrade,
            format = format,
            onDurationChanged = onDurationChangedMs,
            frameRateMode = frameRateMode,
            segmentSizeGb = segmentSizeGb,
            encoderMode = encoderMode,
            decodeMode = decodeMode,
            onSafetyStopped = onSafetyStopped
        )
        return true
    }

    /**
     * 停止当前通道上的全部录制。
     */
    @Throws(InterruptedException::class)
    fun stopAllRecordings() {
        // Does nothing when no channel exists.
        playerChannel?.stopAllRecordings()
    }

    /**
     * The result says only whether a channel existed, not whether a recording was running.
     */
    fun pauseRecording(): Boolean {
        val channel = playerChannel ?: return false
        channel.pauseRecording()
        return true
    }

    /**
     * As with pauseRecording, true means only that a channel was present.
     */
    fun resumeRecording(): Boolean {
        val channel = playerChannel ?: return false
        channel.resumeRecording()
        return true
    }

    /**
     * The one spec is sent to the channel, the push controller and the preview, in that order.
     */
    fun updateWatermark(spec: WatermarkSpec) {
        currentWatermarkSpec = spec
        playerChannel?.updateWatermarkSpec(spec)
        pushController?.updateWatermarkSpec(spec)
        refreshPreviewWatermark(force = true)
    }

    fun captureScreenshot(
        outputFile: File,
        callback: (Boolean, String) -> Unit
    ) {
        // Same as captureWatermarkScreenshot.
        captureWatermarkScreenshot(outputFile, callback)
    }

    fun captureWatermarkScreenshot(
        outputFile: File,
        callback: (Boolean, String) -> Unit
    ) {
        RtspPackageGuard.ensureAuthorized(context)
        // Without a channel the callback runs immediately with false and a message; otherwise
        // torbeNex performs the capture and invokes the callback.
        playerChannel?.let { channel ->
            torbeNex.captureWatermarkScreenshot(
                channel = channel,
                outputFile = outputFile,
                callback = callback
            )
        } ?: callback(false, "Player not started")
    }

    /**
     * Captures the surface without a watermark, sized to the stream resolution when known, else to
     * the view size.
     */
    fun captureSurfaceScreenshot(
        outputFile: File,
        format: ScreenshotUtil.Format = ScreenshotUtil.Format.JPG,
        callback: (Boolean, Throwable?) -> Unit
    ) {
        val host = activity
        if (host == null || _binding == null) {
            callback(false, IllegalStateException("Fragment is not attached"))
            return
        }

        RtspPackageGuard.ensureAuthorized(host)
        torbeNex.captureScreenshot(
            activity = host,
            playerSurface = binding.playerSurface,
            watermarkSpec = WatermarkSpec.NONE,
            outputFile = outputFile,
            format = format,
            width = currentSurfaceCaptureWidth(),
            height = currentSurfaceCaptureHeight(),
            onComplete = callback
        )
    }

    /**
     * The default spec is the current one, or a plain text watermark when none is set; the output
     * size prefers the channel's recommended watermark size.
     */
    fun captureSurfaceScreenshotWithWatermark(
        outputFile: File,
        spec: WatermarkSpec = currentWatermarkSpec ?: WatermarkSpec(text = "TorbeNex"),
        format: ScreenshotUtil.Format = ScreenshotUtil.Format.JPG,
        callback: (Boolean, Throwable?) -> Unit
    ) {
        val host = activity
        if (host == null || _binding == null) {
            callback(false, IllegalStateException("Fragment is not attached"))
            return
        }

        RtspPackageGuard.ensureAuthorized(host)
        torbeNex.captureScreenshot(
            activity = host,
            playerSurface = binding.playerSurface,
            watermarkSpec = spec,
            outputFile = outputFile,
            format = format,
            width = currentWatermarkCaptureWidth(),
            height = currentWatermarkCaptureHeight(),
            onComplete = callback
        )
    }

    /**
     * Returns an empty list when nothing is playing. The single controller is reused, its strategy
     * is refreshed from the current mode, and only this channel's rtspChannel is published.
     */
    fun startRtspPush(spec: WatermarkSpec = currentWatermarkSpec ?: WatermarkSpec.NONE): List<RtspPushController.StartedStream> {
        val channel = playerChannel ?: return emptyList()
        currentWatermarkSpec = spec
        val controller = getOrCreatePushController()
        controller.setResolutionStrategy(currentDecoderMode.pushResolutionStrategy())
        return controller.start(channels = listOf(channel.rtspChannel), watermarkSpec = spec)
    }

    fun stopRtspPush() {
        pushController?.stop()
    }

    /**
     * False when no controller has ever been created.
     */
    fun isRtspPushRunning(): Boolean = pushController?.isRunning() == true

    /**
     * Example output: "1920x1080 | 25.0fps | 4096kbps | AUTO/HARDWARE", with "--" as the engine
     * before any status arrives. The fps uses the default locale's decimal separator.
     */
    fun streamInfoText(): String {
        val channel = playerChannel ?: return "No stream"
        val status = channel.decoderStatus
        val engine = status?.activeEngine?.name ?: "--"
        // takeIf with ?: 0 turns negative values into 0.
        val width = channel.streamWidth.takeIf { it > 0 } ?: 0
        val height = channel.streamHeight.takeIf { it > 0 } ?: 0
        val fps = channel.streamFps.takeIf { it > 0f } ?: 0f
        val kbps = channel.streamBitrateKbps
        return "${width}x${height} | ${"%.1f".format(fps)}fps | ${kbps}kbps | ${currentDecoderMode.name}/$engine"
    }

    /**
     * Uses a full-parent layout in fill mode or while the stream size is unknown; otherwise it
     * letterboxes both the surface and the overlay to the video's aspect ratio.
     */
    private fun updateSurfaceLayout() {
        if (_binding == null) return
        val surfaceView = binding.playerSurface
        val channel = playerChannel

        if (isFillMode || channel == null || channel.streamWidth <= 0 || channel.streamHeight <= 0) {
            surfaceView.holder.setSizeFromLayout()
            surfaceView.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            binding.watermarkPreview.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
            )
            surfaceView.requestLayout()
            binding.watermarkPreview.requestLayout()
            binding.watermarkPreview.post { refreshPreviewWatermark(force = true) }
            return
        }

        val parent = surfaceView.parent as? ViewGroup ?: return
        val parentWidth = parent.width
        val parentHeight = parent.height
        // The parent has not been measured yet, so the layout is retried after the next layout
        // pass.
        if (parentWidth <= 0 || parentHeight <= 0) {
            parent.post { updateSurfaceLayout() }
            return
        }

        val videoRatio = channel.streamWidth.toFloat() / channel.streamHeight
        val parentRatio = parentWidth.toFloat() / parentHeight

        var newWidth = parentWidth
        var newHeight = parentHeight

        // A wider video keeps the full width. Example: 1920x1080 (1.778) in a 1000x1000 parent
        // gives 1000x562; 4:3 (1.333) in 1920x1080 gives 1440x1080.
        if (videoRatio > parentRatio) {
            newHeight = (parentWidth / videoRatio).toInt()
        } else {
            newWidth = (parentHeight * videoRatio).toInt()
        }

        // The buffer is fixed to the letterboxed size, and the overlay gets identical bounds so
        // its normalized coordinates line up with the video area.
        surfaceView.holder.setFixedSize(newWidth, newHeight)
        val watermarkView = binding.watermarkPreview
        applyVideoChildLayout(surfaceView, watermarkView, newWidth, newHeight)
        // Posted so the refresh runs after layout and sees the overlay's new size.
        binding.watermarkPreview.post { refreshPreviewWatermark(force = true) }
    }

    private fun applyVideoChildLayout(surfaceView: View, watermarkView: View, width: Int, height: Int) {
        surfaceView.layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
        watermarkView.layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
        surfaceView.requestLayout()
        watermarkView.requestLayout()
    }

    /**
     * Records whether the channel reports a shared preview and redraws the watermark.
     */
    private fun applySharedPreviewOverlay(active: Boolean) {
        if (_binding == null) return
        sharedPreviewActive = active
        refreshPreviewWatermark(force = true)
    }

    /**
     * force defaults to false, but every call in this class passes true.
     */
    private fun refreshPreviewWatermark(force: Boolean = false) {
        if (_binding == null) return
        previewWatermarkController?.requestRefresh(
            spec = currentWatermarkSpec,
            videoSize = getWatermarkBitmapSize(),
            force = force,
            allowGpuIcons = true,
            forceLiveLayer = false
        )
    }

    private fun bringPreviewOverlayToFront() {
        if (_binding == null) return
        binding.watermarkPreview.bringToFront()
        // Keeps a visible mask above the overlay that was just raised.
        if (binding.startupMask.visibility == View.VISIBLE) {
            binding.startupMask.bringToFront()
        }
    }

    /**
     * Prefers the stream resolution. Otherwise each side comes from the overlay view, falling back
     * to the surface; null when neither has a size yet.
     */
    private fun getWatermarkBitmapSize(): Pair<Int, Int>? {
        val streamWidth = playerChannel?.streamWidth?.takeIf { it > 0 }
        val streamHeight = playerChannel?.streamHeight?.takeIf { it > 0 }
        if (streamWidth != null && streamHeight != null) {
            return streamWidth to streamHeight
        }

        val viewWidth = binding.watermarkPreview.width.takeIf { it > 0 }
            ?: binding.playerSurface.width.takeIf { it > 0 }
            ?: return null
        val viewHeight = binding.watermarkPreview.height.takeIf { it > 0 }
            ?: binding.playerSurface.height.takeIf { it > 0 }
            ?: return null
        return viewWidth to viewHeight
    }

    /**
     * Touches are normalized to 0..1 of the overlay so they compare directly with item positions.
     * A down on empty space returns false and leaves no drag state, so the following moves do
     * nothing here.
     */
    private fun handleOverlayTouch(event: MotionEvent): Boolean {
        val overlayView = binding.watermarkPreview
        if (overlayView.width <= 0 || overlayView.height <= 0) return false
        val normalizedX = (event.x / overlayView.width).coerceIn(0f, 1f)
        val normalizedY = (event.y / overlayView.height).coerceIn(0f, 1f)
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val target = pickOverlayTarget(normalizedX, normalizedY) ?: return false
                overlayDragState = OverlayDragState(
                    itemId = target.itemId,
                    offsetX = normalizedX - target.x,
                    offsetY = normalizedY - target.y
                )
                true
            }
            MotionEvent.ACTION_MOVE -> {
                val dragState = overlayDragState ?: return false
                moveOverlayItem(
                    itemId = dragState.itemId,
                    x = normalizedX - dragState.offsetX,
                    y = normalizedY - dragState.offsetY
                )
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                overlayDragState = null
                true
            }
            else -> false
        }
    }

    /**
     * Rebuilds the overlay model on each touch down and tests items from highest zIndex down; the
     * first hit wins. Text items use a fixed box. Example: text at (0.1, 0.8) is hit for x from
     * 0.1 to 0.45 and y from 0.8 to 0.92.
     */
    private fun pickOverlayTarget(normalizedX: Float, normalizedY: Float): OverlayHit? {
        val context = context ?: return null
        val spec = currentWatermarkSpec ?: return null
        val (width, height) = getWatermarkBitmapSize() ?: return null
        val model = WatermarkBitmapFactory.toOverlayModel(
            spec = spec,
            context = context,
            width = width,
            height = height,
            allowGpuIcons = true
        )
        model.items
            .sortedByDescending { item -> item.zIndex }
            .forEach { item ->
                when (item) {
                    is OverlayItem.Text -> {
                        if (normalizedX >= item.x &&
                            normalizedX <= item.x + TEXT_HIT_WIDTH &&
                            normalizedY >= item.y &&
                            normalizedY <= item.y + TEXT_HIT_HEIGHT
                        ) {
                            return OverlayHit(item.id, item.x, item.y)
                        }
                    }
                    is OverlayItem.Image -> {
                        if (normalizedX >= item.x &&
                            normalizedX <= item.x + item.width &&
                            normalizedY >= item.y &&
                            normalizedY <= item.y + item.height
                        ) {
                            return OverlayHit(item.id, item.x, item.y)
                        }
                    }
                    is OverlayItem.BitmapLayer -> {
                        if (normalizedX >= item.x &&
                            normalizedX <= item.x + item.width &&
                            normalizedY >= item.y &&
                            normalizedY <= item.y + item.height
                        ) {
                            return OverlayHit(item.id, item.x, item.y)
                        }
                    }
                }
            }
        return null
    }

    /**
     * Clamps only the item origin to 0..1, so an item can still extend past the edge. Only the
     * item with a matching id changes, and the new spec is sent everywhere, just as
     * updateWatermark does.
     */
    private fun moveOverlayItem(itemId: String, x: Float, y: Float) {
        val spec = currentWatermarkSpec ?: return
        val clampedX = x.coerceIn(0f, 1f)
        val clampedY = y.coerceIn(0f, 1f)
        val nextItems = spec.overlayItems.map { item ->
            if (item.id != itemId) {
                item
            } else {
                when (item) {
                    is OverlayItem.Text -> item.copy(x = clampedX, y = clampedY)
                    is OverlayItem.Image -> item.copy(x = clampedX, y = clampedY)
                    is OverlayItem.BitmapLayer -> item.copy(x = clampedX, y = clampedY)
                }
            }
        }
        val nextSpec = spec.copy(overlayItems = nextItems)
        currentWatermarkSpec = nextSpec
        playerChannel?.updateWatermarkSpec(nextSpec)
        pushController?.updateWatermarkSpec(nextSpec)
        refreshPreviewWatermark(force = true)
    }

    /**
     * Uses the stream dimension when positive, otherwise the surface view's size.
     */
    private fun currentSurfaceCaptureWidth(): Int {
        val streamWidth = playerChannel?.streamWidth
        return if (streamWidth != null && streamWidth > 0) streamWidth else binding.playerSurface.width
    }

    private fun currentSurfaceCaptureHeight(): Int {
        val streamHeight = playerChannel?.streamHeight
        return if (streamHeight != null && streamHeight > 0) streamHeight else binding.playerSurface.height
    }

    private fun currentWatermarkCaptureWidth(): Int {
        // Prefers the channel's recommended watermark output size and falls back to the surface
        // capture size.
        return playerChannel?.recommendedWatermarkOutputSize?.width ?: currentSurfaceCaptureWidth()
    }

    private fun currentWatermarkCaptureHeight(): Int {
        return playerChannel?.recommendedWatermarkOutputSize?.height ?: currentSurfaceCaptureHeight()
    }

    /**
     * One controller per fragment, built with the application context on port RTSP_PUSH_PORT. It
     * throws IllegalStateException when the fragment is detached.
     */
    private fun getOrCreatePushController(): RtspPushController {
        pushController?.let { return it }
        val appContext = context?.applicationContext ?: error("Fragment is not attached")
        return RtspPushController(
            context = appContext,
            port = RTSP_PUSH_PORT,
            config = PushStreamConfig(resolutionStrategy = currentDecoderMode.pushResolutionStrategy())
        ).also { pushController = it }
    }

    private fun DecoderMode.pushResolutionStrategy(): PushResolutionStrategy {
        // 所有解码模式都使用受硬件限制的推流分辨率。
        return PushResolutionStrategy.AUTO_LIMIT_TO_HARDWARE
    }

    override fun onDestroyView() {
        // stop runs while the binding still exists so the mask and resume frame can be cleared;
        // the capture thread and preview controller are released next.
        stop()
        releaseResumeFrameCapture()
        previewWatermarkController?.release()
        previewWatermarkController = null
        _binding = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "TorbeNexFragment"
        private const val RTSP_PUSH_PORT = 8554
        private const val RESUME_FRAME_COPY_TIMEOUT_MS = 250L
        private const val RESUME_FRAME_MAX_LONG_EDGE = 1280
        private const val FFMPEG_STARTUP_STABLE_HOLD_MS = 200L
        private const val HARDWARE_STARTUP_STABLE_HOLD_MS = 150L
        private const val HARDWARE_RK_2MP_STARTUP_MASK_DELAY_MS = 500L
        private const val FFMPEG_STARTUP_MIN_STABLE_FRAMES = 3L
        private const val HARDWARE_STARTUP_MIN_STABLE_FRAMES = 3L
        private const val RECOVERY_MASK_MIN_STABLE_FRAMES_WITHOUT_FPS = 10L
        private const val HARDWARE_HIGH_FPS_STARTUP_THRESHOLD = 50f
        private const val STANDARD_FPS_STARTUP_MASK_TOLERANCE = 2f
        /**
         * Range of pixel counts treated as about 2 megapixels by shouldHoldHardwareStartupMask.
         */
        private const val TWO_MP_MIN_PIXELS = 1_800_000L
        private const val TWO_MP_MAX_PIXELS = 2_300_000L
        /**
         * Fixed hit box for text items, as fractions of the overlay width and height.
         */
        private const val TEXT_HIT_WIDTH = 0.35f
        private const val TEXT_HIT_HEIGHT = 0.12f

        /**
         * The URL goes into the arguments and is read in onViewCreated; with null, nothing plays
         * until play() is called.
         */
        fun newInstance(url: String? = null): TorbeNexFragment {
            return TorbeNexFragment().apply {
                arguments = Bundle().apply {
                    putString("url", url)
                }
            }
        }
    }

    /**
     * Item id and origin of a hit, used to compute the drag offset on touch down.
     */
    private data class OverlayHit(
        val itemId: String,
        val x: Float,
        val y: Float
    )

}
