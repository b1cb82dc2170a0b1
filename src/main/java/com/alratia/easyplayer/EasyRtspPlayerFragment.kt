/*
 * Hosts one RTSP url and drives recording and picture capture through the GL view. onCreate reads
 * the Bundle built by newInstance, and onCreateView stacks the GL view under an ImageView overlay.
 * Playback starts only once the view hands over its surface and needPlay is set. While the player
 * is playing, a one-second tick on the main handler redraws both watermarks and sends a heartbeat.
 * recordPath is the shared recording state: startRecord sets it, recordingEnded or release clear
 * it, and the other recording calls check it.
 */
package com.alratia.easyplayer

import android.graphics.Bitmap
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment

/**
 * The EasyPlayer engine: the RTSP stream is played by the platform's MediaPlayer into the decoder
 * surface of an [RtspGlSurfaceView], which draws the preview and records it (with the recording
 * watermark) and captures pictures. The live-view watermark is shown in an overlay above it.
 */
class EasyRtspPlayerFragment : Fragment() {

    /**
     * playFailed gets MediaPlayer's error what code, or -1 when opening the stream throws.
     * stopRecord is sent for a normal stop as well as for a failed start or write.
     */
    interface Listener {
        fun playFailed(code: Int)
        fun getVideoResolution(width: Int, height: Int)
        fun firstFrameRendered(width: Int, height: Int)
        fun capture(path: String)
        fun startRecord(path: String)
        fun stopRecord(path: String)
        fun recordSegmentFinalized(path: String)
        fun recordDurationMs(durationMs: Long)
        fun frameHeartbeat()
    }

    private var listener: Listener? = null
    private var url = ""
    private var needPlay = true
    private var osdEnabled = false
    private var recordFrameRate = DEFAULT_RECORD_FRAME_RATE
    private var recordBitRate = DEFAULT_RECORD_BIT_RATE
    private var previewFrameRate = 0
    private var glView: RtspGlSurfaceView? = null
    private var overlay: ImageView? = null
    private var decoderSurface: Surface? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Stay 0 until the player reports a positive size. stopPlayer does not reset them, so after
     * switchUrl the previous stream's size holds until the new one is reported.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Non-null while a recording counts as active. startRecord refuses while it is set, so only
     * one recording runs at a time.
     */
    private var recordPath: String? = null
    private var recordPaused = false
    private var liveWatermarkProvider: ((Int, Int) -> Bitmap?)? = null
    private var recordWatermarkProvider: ((Int, Int) -> Bitmap?)? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    // While playing, refreshes the watermarks and reports a heartbeat once a second.
    private val tickRunnable = object : Runnable {
        override fun run() {
            if (mediaPlayer?.isPlaying == true) {
                refreshWatermarks()
                listener?.frameHeartbeat()
            }
            // Reposts itself even when nothing is playing, so the loop runs until stopPlayer
            // removes it. The isPlaying check keeps a preparing or stalled stream from sending
            // heartbeats.
            mainHandler.postDelayed(this, TICK_MS)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setWatermarkProviders(live: (Int, Int) -> Bitmap?, recording: (Int, Int) -> Bitmap?) {
        liveWatermarkProvider = live
        recordWatermarkProvider = recording
    }

    /** Plays another stream on the same view; recording settings stay. */
    fun switchUrl(url: String) {
        this.url = url
        // Before the surface exists only the url is stored; onSurfaceReady plays it later if
        // needPlay is set.
        if (decoderSurface != null) play()
    }

    /** Used by the next recording that starts. */
    fun updateRecordingConfig(frameRate: Int, bitRate: Int) {
        recordFrameRate = frameRate
        recordBitRate = bitRate
    }

    fun updatePreviewFrameRate(fps: Int) {
        // Kept so that a view created later in onCreateView receives it; there, values of 0 or
        // less are not applied.
        previewFrameRate = fps
        glView?.setSourceFrameRate(fps)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            url = args.getString(KEY_URL) ?: ""
            needPlay = args.getBoolean(KEY_NEED_PLAY, true)
            osdEnabled = args.getBoolean(KEY_OSD, false)
            recordFrameRate = args.getInt(KEY_RECORD_FPS, DEFAULT_RECORD_FRAME_RATE)
            recordBitRate = args.getInt(KEY_RECORD_BIT_RATE, DEFAULT_RECORD_BIT_RATE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = FrameLayout(context)
        val params = { FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER) }
        val view = RtspGlSurfaceView(context).apply {
            layoutParams = params()
            if (previewFrameRate > 0) setSourceFrameRate(previewFrameRate)
            onSurfaceReady = { surface ->
                decoderSurface = surface
                if (needPlay) play()
            }
            onRecordTime = { ms -> listener?.recordDurationMs(ms) }
            onRecordSegmentFinalized = { path -> listener?.recordSegmentFinalized(path) }
            // Both failure paths go through recordingEnded, so the listener gets stopRecord just
            // as for a normal stop.
            onRecordStartFailed = { path -> recordingEnded(path) }
            onRecordWriteFailed = { path -> recordingEnded(path) }
        }
        val image = ImageView(context).apply {
            layoutParams = params()
            scaleType = ImageView.ScaleType.FIT_XY
            visibility = if (osdEnabled) View.VISIBLE else View.GONE
        }
        // Added after the GL view, so the overlay draws on top of the video.
        root.addView(view)
        root.addView(image)
        glView = view
        overlay = image
        return root
    }

    /** Opens the stream on the decoder surface; errors are reported as playFailed(what). */
    private fun play() {
        val surface = decoderSurface ?: return
        // Releases any earlier player and stops the tick before the new player takes the surface.
        stopPlayer()
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnVideoSizeChangedListener { _, width, height ->
            if (width > 0 && height > 0) {
                videoWidth = width
                videoHeight = height
                glView?.setVideoSize(width, height)
                listener?.getVideoResolution(width, height)
            }
        }
        player.setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                listener?.firstFrameRendered(videoWidth, videoHeight)
            }
            false
        }
        player.setOnErrorListener { _, what, _ ->
            listener?.playFailed(what)
            // Returning true marks the error as handled, so MediaPlayer does not go on to call an
            // OnCompletionListener.
            true
        }
        player.setOnPreparedListener { it.start() }
        try {
            player.setDataSource(url)
            player.setSurface(surface)
            player.prepareAsync()
        } catch (e: Exception) {
            EasyLog.e("easy play failed: $url, $e")
            // The tick is not started on this path, so no heartbeats follow a failed open.
            listener?.playFailed(-1)
            return
        }
        mainHandler.removeCallbacks(tickRunnable)
        mainHandler.post(tickRunnable)
    }

    private fun stopPlayer() {
        mainHandler.removeCallbacks(tickRunnable)
        mediaPlayer?.let {
            // stop() throws IllegalStateException in states such as idle or error; runCatching
            // swallows it so that release() still runs.
            runCatching { it.stop() }
            it.release()
        }
        mediaPlayer = null
    }

    /**
     * The view's own size is used until the stream reports one, and 0 when there is no view.
     * Example: a 1280x720 stream shown in a 1920x1080 view gives 1280 by 720.
     */
    private fun designWidth() = if (videoWidth > 0) videoWidth else glView?.width ?: 0
    private fun designHeight() = if (videoHeight > 0) videoHeight else glView?.height ?: 0

    private fun recordMarks(): List<WatermarkUi>? {
        val w = designWidth()
        val h = designHeight()
        val provider = recordWatermarkProvider ?: return null
        // Returns null when there is no provider, the overlay is off or the size is still 0.
        // Otherwise it returns one WatermarkUi tagged osd, whose bitmap may be null.
        if (!osdEnabled || w <= 0 || h <= 0) return null
        return listOf(WatermarkUi("osd", bitmap = provider(w, h)))
    }

    private fun refreshWatermarks() {
        if (!osdEnabled) return
        val w = designWidth()
        val h = designHeight()
        if (w <= 0 || h <= 0) return
        liveWatermarkProvider?.let { overlay?.setImageBitmap(it(w, h)) }
        recordMarks()?.let { glView?.updateWatermark(it, w, h) }
    }

    fun startRecord(path: String, maxFileSizeBytes: Long): Boolean {
        val view = glView ?: return false
        if (recordPath != null) return false
        recordPath = path
        recordPaused = false
        // Draws the current watermarks first, so the recording does not wait up to one tick for
        // them.
        refreshWatermarks()
        view.startRecording(path, 0, 0, recordFrameRate, recordBitRate, maxFileSizeBytes)
        // true only means the request was passed on; a failed start arrives later through
        // onRecordStartFailed.
        listener?.startRecord(path)
        return true
    }

    fun stopRecord(): Boolean {
        val path = recordPath ?: return false
        val view = glView ?: return false
        // recordPath stays set until the view's callback runs, so isRecording stays true and
        // startRecord refuses until then.
        view.stopRecording { recordingEnded(path) }
        return true
    }

    private fun recordingEnded(path: String) {
        // Paths that are no longer current are ignored. Example: after release clears recording A
        // and a new recording B starts, a late failure for A leaves B alone.
        if (recordPath != path) return
        recordPath = null
        recordPaused = false
        listener?.stopRecord(path)
    }

    fun pauseRecord() {
        if (recordPath == null || recordPaused) return
        glView?.pauseRecording()
        recordPaused = true
    }

    fun resumeRecord() {
        if (recordPath == null || !recordPaused) return
        glView?.resumeRecording()
        recordPaused = false
    }

    fun isRecording(): Boolean = recordPath != null

    fun isRecordPaused(): Boolean = recordPaused

    /** Writes the shown picture with the watermark to path; an empty path reports a failure. */
    fun capture(path: String) {
        val view = glView ?: run {
            listener?.capture("")
            return
        }
        // The picture gets the recording watermark from recordMarks, not the live overlay.
        view.capturePhoto(path, recordMarks(), designWidth(), designHeight(), 0, 0) { ok ->
            listener?.capture(if (ok) path else "")
        }
    }

    fun captureCurrentBitmap(callback: (Bitmap?) -> Unit): Boolean {
        val view = glView ?: return false
        view.captureBitmap(recordMarks(), designWidth(), designHeight(), 0, 0, callback)
        return true
    }

    /** This engine has one output, so second screens are not served. */
    fun attachSecondScreenSurface(surface: Surface): Boolean = false

    fun detachSecondScreenSurface(surface: Surface) {
    }

    fun currentVideoSize(): Size? =
        if (videoWidth > 0 && videoHeight > 0) Size(videoWidth, videoHeight) else null

    fun release() {
        // No completion callback is passed and recordPath is cleared directly, so this method does
        // not send listener.stopRecord.
        if (recordPath != null) glView?.stopRecording()
        recordPath = null
        recordPaused = false
        stopPlayer()
    }

    override fun onDestroyView() {
        // release runs first because it still needs glView to stop a recording. Clearing
        // decoderSurface afterwards keeps switchUrl from starting a player with no view.
        release()
        decoderSurface = null
        glView = null
        overlay = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_NEED_PLAY = "needPlay"
        private const val KEY_OSD = "osd"
        private const val KEY_RECORD_FPS = "recordFps"
        private const val KEY_RECORD_BIT_RATE = "recordBitRate"
        private const val DEFAULT_RECORD_FRAME_RATE = 30
        private const val DEFAULT_RECORD_BIT_RATE = 12_000_000
        private const val TICK_MS = 1000L

        fun newInstance(
            url: String,
            needPlay: Boolean,
            osdEnabled: Boolean,
            recordFrameRate: Int = DEFAULT_RECORD_FRAME_RATE,
            recordBitRate: Int = DEFAULT_RECORD_BIT_RATE
        ): EasyRtspPlayerFragment {
            return EasyRtspPlayerFragment().apply {
                // Settings travel in the arguments Bundle, so a fragment recreated by the
                // FragmentManager reads them again in onCreate. The listener, the watermark
                // providers and the preview frame rate are not stored there and must be set again.
                arguments = Bundle().apply {
                    putString(KEY_URL, url)
                    putBoolean(KEY_NEED_PLAY, needPlay)
                    putBoolean(KEY_OSD, osdEnabled)
                    putInt(KEY_RECORD_FPS, recordFrameRate)
                    putInt(KEY_RECORD_BIT_RATE, recordBitRate)
                }
            }
        }
    }
}
