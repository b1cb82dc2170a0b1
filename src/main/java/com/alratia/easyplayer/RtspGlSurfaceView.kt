/*
 * Shows a decoded RTSP video stream in a GL view, and can record it and take snapshots of it. A
 * decoder writes into a Surface built on an OES SurfaceTexture. onFrameAvailable counts each frame
 * and asks for a redraw, and onDrawFrame latches one frame, scales it with mvpMatrix for the
 * screen and, while a VideoRecorder exists, redraws it unscaled with the watermark blended on top
 * for encoding. Watermarks are drawn with a hardware Canvas on a dedicated HandlerThread into a
 * second SurfaceTexture, and a pending flag keeps the producer waiting until the GL side has
 * consumed each published frame. Renderer work from the view goes through queueEvent, and listener
 * callbacks come back through post.
 */
package com.alratia.easyplayer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.opengl.EGL14
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.atomic.AtomicBoolean
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * RTSP 预览视图：基于 GLES 2.0，OES 视频纹理在顶点着色器中用 MVP 矩阵做 CenterCrop / FitCenter。
 *
 * 水印由后台线程用硬件 Canvas 绘制到独立 Surface，GL 线程将其作为 OES 纹理混合叠加到录屏帧上。
 * 录屏编码在 GL 线程内完成：每个新帧以单位矩阵绘制视频 + 水印后交给 [VideoRecorder] 编码。
 */
@SuppressLint("ViewConstructor")
class RtspGlSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : GLTextureView(context, attrs) {

    /**
     * One renderer per view for its whole lifetime; because it outlives GL surfaces, its GL
     * resources are rebuilt in onSurfaceCreated rather than here.
     */
    private val renderer = RtspRenderer(this)

    /** 视频纹理 Surface 就绪时回调（主线程）。 */
    var onSurfaceReady: ((Surface) -> Unit)? = null
        set(value) {
            field = value
            // The renderer invokes its copy from a runnable posted in onSurfaceCreated, so
            // whatever value is set when that runnable runs receives the new Surface.
            renderer.onSurfaceReady = value
        }

    /** 录屏分段落盘回调（绝对路径，主线程回调）。 */
    var onRecordSegmentFinalized: ((String) -> Unit)? = null

    /** 录制时间回调（毫秒，主线程回调）。 */
    var onRecordTime: ((Long) -> Unit)? = null

    /** 录制启动失败回调（主线程，参数为录制路径）。 */
    var onRecordStartFailed: ((String) -> Unit)? = null

    /**
     * 录制中写入失败回调（已开始录制后的失败，主线程，参数为录制路径）。
     *
     * 区别于 [onRecordStartFailed]：启动失败表示 recorder 未能启动，
     * 本回调表示启动后写入中失败。
     */
    var onRecordWriteFailed: ((String) -> Unit)? = null

    /** 当前是否正在录制（硬编）。 */
    fun isRecording(): Boolean = renderer.isRecording()

    /** 适配模式。 */
    var scaleType: ScaleType = ScaleType.CENTER_CROP
        set(value) {
            field = value
            // Only the renderer's copy decides the matrix; it changes through queueEvent and shows
            // once requestRender draws a new frame.
            queueEvent { renderer.applyScaleType(value) }
            requestRender()
        }

    /**
     * CENTER_CROP fills the view and cuts the overflowing edges; FIT_CENTER shows the whole frame
     * with black bars. See updateMatrix for the numbers.
     */
    enum class ScaleType { CENTER_CROP, FIT_CENTER }

    init {
        setEGLContextClientVersion(2)
        // RGBA 8/8/8/8，无深度、无 stencil。
        setEGLConfigChooser(8, 8, 8, 8, 0, 0)
        setRenderer(renderer)
        // With WHEN_DIRTY a frame is drawn only after requestRender, which onFrameAvailable, the
        // scaleType setter, setVideoSize and onDrawFrame itself call.
        renderMode = RENDERMODE_WHEN_DIRTY
        // 暂停时保留 EGLContext。
        preserveEGLContextOnPause = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The watermark producer lives from attach to detach; updateWatermark calls made before
        // attach or after detach are dropped because the producer is marked released.
        renderer.startWatermarkProducer()
    }

    override fun onDetachedFromWindow() {
        // Stopping first means the producer thread has been told to quit, and waited on for up to
        // the stop timeout, before the watermark Surface release is queued.
        renderer.stopWatermarkProducer()
        queueEvent { renderer.releaseWatermarkResources() }
        super.onDetachedFromWindow()
    }

    fun setVideoSize(width: Int, height: Int) {
        queueEvent { renderer.setVideoSize(width, height) }
        // Besides the renderer's copy, which is used for scaling and as the fallback recording
        // size, the size also goes to the base view through setVideoResolution.
        setVideoResolution(width, height)
        requestRender()
    }

    /**
     * 开始硬编录屏（单文件，不切段）。
     * @param recW/recH 录制分辨率，非正数时使用视频分辨率
     * @param recordFps 帧率
     * @param recordBitRate 目标码率
     */
    fun startRecording(
        path: String,
        recW: Int = 0,
        recH: Int = 0,
        recordFps: Int = DEFAULT_RECORD_FRAME_RATE,
        recordBitRate: Int = DEFAULT_RECORD_BIT_RATE,
    ) {
        // A segment size of 0 selects the single-file mode of the six-argument overload.
        startRecording(path, recW, recH, recordFps, recordBitRate, 0L)
    }

    /**
     * 开始硬编录屏。
     * @param recW/recH 录制分辨率，非正数时使用视频分辨率
     * @param recordFps 帧率
     * @param recordBitRate 目标码率
     * @param segmentSizeBytes 分段目标字节数，0 表示单文件不切段
     */
    fun startRecording(
        path: String,
        recW: Int,
        recH: Int,
        recordFps: Int,
        recordBitRate: Int,
        segmentSizeBytes: Long,
    ) {
        // Logged before queueing, so the size shown is the view's width and height, not the
        // renderer's stored surface size.
        EasyLog.e(
            "record trace view queue start: view=${System.identityHashCode(this)}, " +
                "surface=${width}x$height, record=${recW}x$recH, fps=$recordFps, " +
                "bitRate=$recordBitRate, segmentSizeBytes=$segmentSizeBytes, path=$path",
        )
        // The renderer call is queued rather than made here; it reads the current EGL context, and
        // it reports failure only through onRecordStartFailed, never by throwing to this caller.
        queueEvent { renderer.startRecording(path, recW, recH, recordFps, recordBitRate, segmentSizeBytes) }
    }

    fun stopRecording() {
        // Same as the callback form, but without a completion notification.
        stopRecording(null)
    }

    fun stopRecording(onCompleted: (() -> Unit)?) {
        EasyLog.w(
            "record trace view queue stop: view=${System.identityHashCode(this)}, " +
                "rendererRecording=${renderer.isRecording()}",
        )
        queueEvent {
            try {
                renderer.stopRecording()
            } finally {
                // The finally block makes onCompleted run on the main thread even when the
                // renderer's stop throws.
                onCompleted?.let { complete -> post(complete) }
            }
        }
    }

    /** 暂停录屏编码。 */
    fun pauseRecording() {
        queueEvent { renderer.pauseRecording() }
    }

    /** 恢复录屏编码。 */
    fun resumeRecording() {
        queueEvent { renderer.resumeRecording() }
    }

    /**
     * 提交水印，由后台水印线程绘制到水印 Surface，GL 线程在下一帧消费。
     */
    fun updateWatermark(marks: List<WatermarkUi>?, w: Int, h: Int) {
        // Safe to call repeatedly; the call returns at once, and only the newest request is kept
        // for drawing.
        renderer.updateWatermark(marks, w, h)
    }

    /**
     * 截取当前界面（视频 + 水印）为 Bitmap并写入文件。
     *
     * 文件写入在后台线程执行，结果通过 [onResult] 回主线程。
     *
     * @param path 输出图片绝对路径（.png 结尾输出 PNG，否则 JPEG）
     * @param marks 当前水印列表
     * @param designW/designH 水印坐标系参考框
     * @param picW/picH 非 0 时用作输出尺寸
     * @param onResult 参数 true=写入成功 / false=失败
     */
    fun capturePhoto(
        path: String,
        marks: List<WatermarkUi>?,
        designW: Int,
        designH: Int,
        picW: Int = 0,
        picH: Int = 0,
        onResult: (Boolean) -> Unit,
    ) {
        // The bitmap is grabbed synchronously on the calling thread; only compression and the file
        // write move to the worker thread.
        val bitmap = grabDisplayedBitmap(marks, designW, designH, picW, picH)
        if (bitmap == null) {
            onResult(false); return
        }
        // 文件写入在后台线程执行
        Thread({
            val ok = try {
                val written = java.io.FileOutputStream(path).use { fos ->
                    val fmt =
                        if (path.endsWith(".png", true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
                    // The format follows the extension, ignoring case: shot.PNG gives PNG, while
                    // shot.jpg or any other ending gives JPEG, always with quality 100.
                    bitmap.compress(fmt, 100, fos)
                }
                // The bitmap is recycled after compress returns, so it is never handed to
                // onResult.
                bitmap.recycle()
                if (written) EasyLog.w("capturePhoto saved -> $path") else EasyLog.e("capturePhoto compress failed -> $path")
                written
            } catch (e: Exception) {
                EasyLog.e("capturePhoto save failed: $e"); false
            }
            // onResult runs on the main thread, with false for a compress failure or any exception
            // while opening or writing the file.
            post { onResult(ok) }
        }, "RtspCapture-save").start()
    }

    /**
     * 截取当前界面（视频 + 水印）为 Bitmap，不写文件。
     */
    fun captureBitmap(
        marks: List<WatermarkUi>?,
        designW: Int,
        designH: Int,
        picW: Int = 0,
        picH: Int = 0,
        onResult: (Bitmap?) -> Unit,
    ) {
        // onResult runs synchronously on the caller's thread. It receives null when the size
        // resolves to zero or the grab fails, and it receives the bare bitmap when only the
        // watermark drawing fails.
        onResult(grabDisplayedBitmap(marks, designW, designH, picW, picH))
    }

    /**
     * 同步读取当前已显示帧，并在其上叠加水印。
     *
     * 输出尺寸优先取 picW/picH，其次 designW/designH，最后取视图宽高。
     */
    private fun grabDisplayedBitmap(
        marks: List<WatermarkUi>?,
        designW: Int,
        designH: Int,
        picW: Int,
        picH: Int,
    ): Bitmap? {
        // Each axis falls back on its own. With picW=0, designW=720 and a 1080-wide view, w=720;
        // with picH=480, h=480 whatever designH is.
        val w = if (picW > 0) picW else if (designW > 0) designW else width
        val h = if (picH > 0) picH else if (designH > 0) designH else height
        if (w <= 0 || h <= 0) return null
        // Any exception or null result from getBitmap makes the whole grab return null.
        val vid = try {
            getBitmap(w, h)
        } catch (e: Exception) {
            EasyLog.e("grabDisplayedBitmap getBitmap failed: $e"); null
        } ?: return null
        if (!marks.isNullOrEmpty()) {
            try {
                // 叠加水印
                val cv = Canvas(vid)
                // The resolved output size w by h, not designW/designH, is passed as the canvas
                // size for the watermarks.
                drawWatermarksOnCanvas(cv, marks, w, h)
            } catch (e: Exception) {
                // A watermark failure is only logged, and the caller still gets the video bitmap.
                EasyLog.e("grabDisplayedBitmap watermark failed: $e")
            }
        }
        return vid
    }

    /**
     * Combines the GL callbacks, the decoder frame listener and the watermark producer. Fields
     * shared with the watermark thread are guarded by watermarkRequestLock or
     * watermarkSurfaceLock, or are atomic or volatile; the remaining fields are reached only
     * through renderer callbacks and calls queued with queueEvent.
     */
    private class RtspRenderer(private val view: RtspGlSurfaceView) : GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

        /**
         * Read when the posted runnable runs, not when the Surface is created, so a listener set
         * in between still receives the Surface.
         */
        @Volatile
        var onSurfaceReady: ((Surface) -> Unit)? = null

        // ---- 显示用 GL 资源 ----
        private var oesTextureId = 0
        /**
         * One program serves both the video and the watermark pass; the two passes differ only in
         * the bound texture and the two matrices.
         */
        private var program = 0
        private var aPositionLoc = 0
        private var aTexCoordLoc = 0
        private var uTextureLoc = 0

        /**
         * Replaced on every onSurfaceCreated; the previous pair is released only inside the post
         * that hands the new decoder Surface out.
         */
        private var surfaceTexture: SurfaceTexture? = null
        private var decodeSurface: Surface? = null

        /** 待 GL 线程消费的帧计数。 */
        private val pendingFrames = PreviewFrameQueue()

        // ---- 帧数据 ----
        private val stMatrix = FloatArray(16)
        /**
         * Screen-only scale from updateMatrix. Recording uses identityMatrix, so an encoded frame
         * always spans the whole output, with neither crop nor bars.
         */
        private val mvpMatrix = FloatArray(16)
        /**
         * Never modified after init; shared by the encoding draws and the watermark pass.
         */
        private val identityMatrix = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }
        /**
         * Zero until setVideoSize accepts a positive size; used as the recording fallback size and
         * in updateMatrix.
         */
        private var videoWidth = 0
        private var videoHeight = 0
        private var surfaceWidth = 0
        private var surfaceHeight = 0
        /**
         * Mirrors the view's scaleType; only applyScaleType changes it.
         */
        private var scaleType = ScaleType.CENTER_CROP

        // ---- 水印渲染：后台线程用硬件 Canvas 绘制到 wmSurface，GL 线程将其消费为 OES 纹理 ----
        private var hasWatermark = false

        /** 后台线程最近一次绘制的水印是否有可见内容。 */
        @Volatile
        private var pendingWatermarkVisible = false

        // 水印请求：水印列表与画布尺寸。
        private data class WatermarkRequest(
            val marks: List<WatermarkUi>?,
            val width: Int,
            val height: Int,
        )

        /** 水印纹理变换矩阵。 */
        private val wmTexMatrix = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }
        /**
         * Both are null while the producer is released; startWatermarkProducer creates them, and
         * stopWatermarkProducer clears them under watermarkRequestLock.
         */
        private var watermarkThread: HandlerThread? = null
        private var watermarkHandler: Handler? = null
        private val watermarkRequestLock = Any()
        private val watermarkSurfaceLock = Any()
        /**
         * True from the moment a watermark result is published until the GL side consumes it.
         * While it is true no producer run is scheduled, so at most one unconsumed result exists.
         */
        private val watermarkFramePending = AtomicBoolean(false)
        /**
         * True before the first attach and after each detach; it blocks both updates and
         * scheduling.
         */
        private var watermarkProducerReleased = true
        /**
         * True from posting wmRenderRunnable until its run ends, so bursts of updates collapse
         * into one queued run.
         */
        private var watermarkProducerScheduled = false
        /**
         * Cleared when the producer takes it; lastWatermarkRequest keeps a copy, which
         * onSurfaceCreated puts back.
         */
        private var latestWatermarkRequest: WatermarkRequest? = null
        /** Newest request ever submitted; replayed when the watermark surface is recreated. */
        private var lastWatermarkRequest: WatermarkRequest? = null
        private var wmOesTexId = 0      // EXTERNAL_OES 水印纹理（绑定 wmSurfaceTexture）
        private var wmSurfaceTexture: SurfaceTexture? = null
        private var wmSurface: Surface? = null          // 水印画布 Surface（Canvas 渲染目标）
        /**
         * Size last applied with setDefaultBufferSize; reset to 0 whenever the Surface is
         * replaced, so the next render sizes the new buffer.
         */
        private var wmW = 0
        private var wmH = 0
        private var uMatrixLoc = 0      // 顶点着色器矩阵位置
        private var uTexMatrixLoc = 0   // 纹理矩阵位置
        /**
         * A single runnable instance is reused for every post, so removeCallbacksAndMessages can
         * drop it.
         */
        private val wmRenderRunnable = Runnable { produceLatestWatermark() }

        // 每个顶点：位置 (x, y) + 纹理坐标 (s, t)
        private val vertexBuffer: FloatBuffer = toFloatBuffer(floatArrayOf(
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
        ))

        /** 当前硬编录屏器。 */
        @Volatile
        private var recorder: VideoRecorder? = null
        /**
         * Called from the main thread; a recorder that still exists but has stopped reports false.
         */
        fun isRecording(): Boolean = recorder?.isRecording == true

        /**
         * Runs for every new GL surface, so both the video and the watermark
         * texture/SurfaceTexture pairs are rebuilt here.
         */
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            EasyLog.w(
                "record trace renderer surface created: renderer=${System.identityHashCode(this)}, " +
                    "thread=${Thread.currentThread().name}, recorder=${recorder?.let { System.identityHashCode(it) }}, " +
                    "recorderRecording=${recorder?.isRecording}",
            )
            // 顶点着色器接 uMatrix(MVP) + uTexMatrix(纹理矩阵)，实现 CenterCrop/FitCenter 居中缩放。
            program = buildProgram(VERTEX_SHADER, FRAGMENT_SHADER)
            // Locations are looked up once per program; both draw passes reuse them.
            aPositionLoc = GLES20.glGetAttribLocation(program, "aPosition")
            aTexCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoord")
            uMatrixLoc = GLES20.glGetUniformLocation(program, "uMatrix")
            uTexMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix")
            uTextureLoc = GLES20.glGetUniformLocation(program, "sTexture")

            // 水印 OES 纹理（由硬件 Canvas 绘制）
            run {
                val t = IntArray(1)
                GLES20.glGenTextures(1, t, 0)
                wmOesTexId = t[0]
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, wmOesTexId)
                GLES20.glTexParameteri(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR,
                )
                GLES20.glTexParameteri(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR,
                )
                GLES20.glTexParameteri(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE,
                )
                GLES20.glTexParameteri(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE,
                )
                // 用新纹理创建 SurfaceTexture，并替换旧的水印 Surface。
                val wmSt = SurfaceTexture(wmOesTexId)
                // The swap happens under watermarkSurfaceLock, the same lock the producer holds
                // while drawing, so a draw never overlaps the release.
                synchronized(watermarkSurfaceLock) {
                    wmSurface?.release()
                    wmSurfaceTexture?.release()
                    wmSurfaceTexture = wmSt
                    wmSurface = Surface(wmSt)
                    // Zeroing the cached size forces setDefaultBufferSize on the next render,
                    // since the new SurfaceTexture has not been sized yet.
                    wmW = 0
                    wmH = 0
                }
                // Any result published into the old SurfaceTexture is discarded, and the overlay
                // stays off until the replayed request has been rendered and consumed.
                watermarkFramePending.set(false)
                hasWatermark = false
                // The newest request is queued again so the new texture receives the watermark.
                synchronized(watermarkRequestLock) {
                    // When no request was ever made this is null, and scheduling does nothing.
                    latestWatermarkRequest = lastWatermarkRequest
                    scheduleWatermarkProducerLocked()
                }
            }

            // OES 视频纹理
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)
            oesTextureId = textures[0]
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId)
            GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR,
            )
            GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR,
            )
            GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE,
            )
            GLES20.glTexParameteri(
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE,
            )

            // 清空上一轮残留的待处理帧
            pendingFrames.clear()
            // Until the first frame is latched, stMatrix stays at identity.
            Matrix.setIdentityM(stMatrix, 0)

            val oldDecodeSurface = decodeSurface
            val oldSurfaceTexture = surfaceTexture
            // Each new SurfaceTexture reports its frames back to this renderer through
            // onFrameAvailable.
            surfaceTexture = SurfaceTexture(oesTextureId).apply {
                setOnFrameAvailableListener(this@RtspRenderer)
            }
            // 在主线程通知解码 Surface 已就绪。
            val ds = Surface(surfaceTexture)
            decodeSurface = ds
            // The decoder output Surface is handed out on the main thread. Every new GL surface
            // creates a new SurfaceTexture, so onSurfaceReady fires again with a new Surface each
            // time. The old pair is released once the player has been handed the new Surface.
            view.post {
                onSurfaceReady?.invoke(ds)
                oldDecodeSurface?.release()
                // The old pair is released here even when no onSurfaceReady listener is set.
                oldSurfaceTexture?.release()
            }
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            EasyLog.w(
                "record trace renderer surface changed: renderer=${System.identityHashCode(this)}, " +
                    "thread=${Thread.currentThread().name}, surface=${width}x$height",
            )
            // Stored for updateMatrix and for the viewport reset at the start of each screen pass.
            surfaceWidth = width
            surfaceHeight = height
            GLES20.glViewport(0, 0, width, height)
            updateMatrix()
        }

        /**
         * At most one decoder frame is latched per call. If more are pending at the end,
         * requestRender is called again, so a backlog drains one frame per draw.
         */
        override fun onDrawFrame(gl: GL10?) {
            val st = surfaceTexture

            if (st != null && pendingFrames.take()) {
                // updateTexImage has to run with this renderer's GL context current, which is why
                // onFrameAvailable only counts the frame.
                st.updateTexImage() // OES 视频帧更新
                st.getTransformMatrix(stMatrix)

                // The decoder frame's timestamp is used both for the encoded frame and for the
                // view's next presentation time, so the two stay in step.
                val timestampNs = st.timestamp
                // Watermark changes are picked up only here, that is, only when a new video frame
                // is latched; while the video is stalled, a published watermark waits.
                consumePendingWatermark()

                // 录制中：以单位矩阵绘制视频与水印并编码
                recorder?.encodeFrame(timestampNs) {
                    // The encoding pass clears to opaque black, draws full-frame video, then
                    // blends the watermark over it.
                    GLES20.glClearColor(0f, 0f, 0f, 1f)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                    drawScene(identityMatrix)
                    drawWatermark()
                }
                // 与显示共用同一时间戳
                view.setNextFramePresentationTimeNs(timestampNs)
            }

            // ---- 上屏绘制 ----
            if (st != null) {
                // The viewport is set again on every screen pass, after any encoding pass above.
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight)
                GLES20.glClearColor(0f, 0f, 0f, 1f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

                // Only the video is drawn on screen; drawWatermark is called only inside the
                // encoding lambdas.
                drawScene(mvpMatrix)

                // A positive count here means frames arrived faster than draws, so another draw is
                // requested.
                if (pendingFrames.pendingCount > 0) {
                    // 仍有待处理帧时继续请求渲染
                    view.requestRender()
                }
            }
        }

        /**
         * 把水印纹理混合叠加到当前绘制目标（顶点矩阵=identity）。
         */
        private fun drawWatermark() {
            // hasWatermark is false after an empty result, a failed latch, or a replacement of the
            // watermark Surface.
            if (!hasWatermark) return
            // Alpha blending lets transparent Canvas pixels show the video through; blending is
            // switched off again at the end, so drawScene stays opaque.
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            GLES20.glUseProgram(program)

            // Position 0 selects x,y and position 2 selects s,t within the same 16-byte stride.
            // For example, the second vertex yields position (1,-1) and texcoord (1,0).
            vertexBuffer.position(0)
            GLES20.glEnableVertexAttribArray(aPositionLoc)
            GLES20.glVertexAttribPointer(
                aPositionLoc,
                2,
                GLES20.GL_FLOAT,
                false,
                STRIDE,
                vertexBuffer,
            )
            vertexBuffer.position(2)
            GLES20.glEnableVertexAttribArray(aTexCoordLoc)
            GLES20.glVertexAttribPointer(
                aTexCoordLoc,
                2,
                GLES20.GL_FLOAT,
                false,
                STRIDE,
                vertexBuffer,
            )

            // The identity matrix keeps the overlay covering the whole target; wmTexMatrix comes
            // from the last latch of the watermark SurfaceTexture.
            GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, identityMatrix, 0)
            GLES20.glUniformMatrix4fv(uTexMatrixLoc, 1, false, wmTexMatrix, 0)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, wmOesTexId)
            GLES20.glUniform1i(uTextureLoc, 0)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

            GLES20.glDisableVertexAttribArray(aPositionLoc)
            GLES20.glDisableVertexAttribArray(aTexCoordLoc)
            GLES20.glDisable(GLES20.GL_BLEND)
        }

        /** 从任意线程更新水印；只保留最新一份请求，绘制由水印线程完成。 */
        fun updateWatermark(marks: List<WatermarkUi>?, w: Int, h: Int) {
            // The released check and the stores happen under the same lock that
            // stopWatermarkProducer takes, so no request lands after a stop.
            synchronized(watermarkRequestLock) {
                if (watermarkProducerReleased) return
                // Overwriting drops any request not yet drawn; with three quick calls while the
                // producer is busy, only the third is drawn.
                latestWatermarkRequest = WatermarkRequest(marks, w, h).also { lastWatermarkRequest = it }
                scheduleWatermarkProducerLocked()
            }
        }

        /**
         * Must be called holding watermarkRequestLock. Nothing is posted while released, while a
         * run is queued or running, while a published result awaits consumption, or when no
         * request waits. produceLatestWatermark and consumePendingWatermark call it again when
         * their blocking state ends.
         */
        private fun scheduleWatermarkProducerLocked() {
            if (watermarkProducerReleased ||
                watermarkProducerScheduled ||
                watermarkFramePending.get() ||
                latestWatermarkRequest == null
            ) return
            watermarkProducerScheduled = true
            // If the handler is null or post returns false, the flag is rolled back so a later
            // call can retry.
            val scheduled = watermarkHandler?.post(wmRenderRunnable) == true
            if (!scheduled) watermarkProducerScheduled = false
        }

        /**
         * Takes the newest request under the lock but draws outside it, so updateWatermark callers
         * never wait on Canvas work. When nothing was drawn, it schedules again, which posts only
         * if a newer request has arrived meanwhile.
         */
        private fun produceLatestWatermark() {
            val request = synchronized(watermarkRequestLock) {
                if (watermarkProducerReleased) {
                    watermarkProducerScheduled = false
                    null
                } else {
                    latestWatermarkRequest.also { latestWatermarkRequest = null }
                }
            }
            val rendered = request != null && renderWatermarkToSurface(request)
            synchronized(watermarkRequestLock) {
                watermarkProducerScheduled = false
                if (!rendered) scheduleWatermarkProducerLocked()
            }
        }

        private fun renderWatermarkToSurface(request: WatermarkRequest): Boolean {
            // An empty or zero-sized request still publishes a result, with
            // pendingWatermarkVisible false, so the GL side turns the overlay off without latching
            // the texture.
            if (request.marks.isNullOrEmpty() || request.width <= 0 || request.height <= 0) {
                pendingWatermarkVisible = false
                watermarkFramePending.set(true)
                return true
            }
            return try {
                // The lock is held for the whole draw, so onSurfaceCreated and
                // releaseWatermarkResources cannot release the Surface in the middle of it.
                val rendered = synchronized(watermarkSurfaceLock) {
                    val surfaceTexture = wmSurfaceTexture
                    val surface = wmSurface
                    if (surfaceTexture == null || surface == null || !surface.isValid) {
                        false
                    } else {
                        if (request.width != wmW || request.height != wmH) {
                            // The buffer is resized only when the size changes. For example,
                            // 1280x720 followed by 1280x720 skips the resize, and a following
                            // 1920x1080 resizes.
                            surfaceTexture.setDefaultBufferSize(request.width, request.height)
                            wmW = request.width
                            wmH = request.height
                        }
                        // Any exception from locking, drawing or posting is caught below and
                        // counted as not rendered.
                        val canvas = surface.lockHardwareCanvas()!!
                        val hasVisibleMark = try {
                            // Clearing to transparent first removes the previous watermark from
                            // the reused buffer.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                            drawWatermarksOnCanvas(canvas, request.marks, request.width, request.height)
                        } finally {
                            surface.unlockCanvasAndPost(canvas)
                        }
                        // The Boolean returned by drawWatermarksOnCanvas decides whether the GL
                        // side latches this buffer or only hides the overlay.
                        pendingWatermarkVisible = hasVisibleMark
                        true
                    }
                }
                // Published only after the Surface lock is released; from then on, no further runs
                // are scheduled until consumePendingWatermark.
                if (rendered) watermarkFramePending.set(true)
                rendered
            } catch (e: Exception) {
                EasyLog.e("updateWatermark producer failed: $e")
                false
            }
        }

        /** GL 线程原子消费水印线程已发布的帧。 */
        private fun consumePendingWatermark() {
            // compareAndSet lets only one call claim a published result; with nothing pending, the
            // current overlay is kept as is.
            if (!watermarkFramePending.compareAndSet(true, false)) return
            // For an invisible result the texture is not latched; the overlay is simply switched
            // off.
            val hasOpaqueFrame = if (!pendingWatermarkVisible) {
                false
            } else {
                try {
                    synchronized(watermarkSurfaceLock) {
                        // A missing SurfaceTexture, as after releaseWatermarkResources, counts as
                        // no overlay.
                        val surfaceTexture = wmSurfaceTexture ?: return@synchronized false
                        surfaceTexture.updateTexImage()
                        surfaceTexture.getTransformMatrix(wmTexMatrix)
                        true
                    }
                } catch (e: Exception) {
                    EasyLog.e("updateWatermark consume failed: $e")
                    false
                }
            }
            hasWatermark = hasOpaqueFrame
            // Consuming frees the single slot, so a waiting request, if any, can now be drawn.
            synchronized(watermarkRequestLock) { scheduleWatermarkProducerLocked() }
        }

        /**
         * Only the first call after a start tears anything down. The thread is quit and joined for
         * up to WATERMARK_THREAD_STOP_TIMEOUT_MS; the join is skipped when called from that thread
         * itself, because it would wait on itself.
         */
        fun stopWatermarkProducer() {
            val thread = synchronized(watermarkRequestLock) {
                if (watermarkProducerReleased) return
                watermarkProducerReleased = true
                latestWatermarkRequest = null
                watermarkProducerScheduled = false
                // Drops a posted wmRenderRunnable that has not started. A run already in progress
                // finishes, finds the producer released at its next lock, and schedules nothing.
                watermarkHandler?.removeCallbacksAndMessages(null)
                watermarkHandler = null
                watermarkThread?.also { watermarkThread = null }
            } ?: return
            thread.quitSafely()
            if (Thread.currentThread() !== thread) {
                try {
                    thread.join(WATERMARK_THREAD_STOP_TIMEOUT_MS)
                } catch (e: InterruptedException) {
                    // Restores the interrupt status so callers further up can still see it.
                    Thread.currentThread().interrupt()
                }
            }
        }

        /**
         * Does nothing while a producer is running. Nothing is scheduled here; the next
         * updateWatermark or onSurfaceCreated schedules work.
         */
        fun startWatermarkProducer() {
            synchronized(watermarkRequestLock) {
                if (!watermarkProducerReleased) return
                val thread = HandlerThread("EasyWatermark-producer").also { it.start() }
                watermarkThread = thread
                watermarkHandler = Handler(thread.looper)
                watermarkProducerReleased = false
            }
        }

        /**
         * After this, renders return false and consumption finds no SurfaceTexture, until
         * onSurfaceCreated builds a new pair.
         */
        fun releaseWatermarkResources() {
            // 释放水印 Surface 与 SurfaceTexture，并清除待消费状态。
            synchronized(watermarkSurfaceLock) {
                wmSurface?.release(); wmSurface = null
                wmSurfaceTexture?.release(); wmSurfaceTexture = null
                wmW = 0; wmH = 0
            }
            watermarkFramePending.set(false)
            hasWatermark = false
        }

        /**
         * Draws the latest latched video frame with the given vertex matrix and stMatrix; blending
         * is not touched here and is off outside drawWatermark.
         */
        private fun drawScene(mvp: FloatArray) {
            GLES20.glUseProgram(program)
            vertexBuffer.position(0)
            GLES20.glEnableVertexAttribArray(aPositionLoc)
            GLES20.glVertexAttribPointer(
                aPositionLoc,
                2,
                GLES20.GL_FLOAT,
                false,
                STRIDE,
                vertexBuffer,
            )
            vertexBuffer.position(2)
            GLES20.glEnableVertexAttribArray(aTexCoordLoc)
            GLES20.glVertexAttribPointer(
                aTexCoordLoc,
                2,
                GLES20.GL_FLOAT,
                false,
                STRIDE,
                vertexBuffer,
            )
            // mvp scales the quad, mvpMatrix on screen and identity for encoding, while stMatrix
            // maps texture coordinates as reported by the video SurfaceTexture.
            GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mvp, 0)
            GLES20.glUniformMatrix4fv(uTexMatrixLoc, 1, false, stMatrix, 0)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId)
            GLES20.glUniform1i(uTextureLoc, 0)
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            GLES20.glDisableVertexAttribArray(aPositionLoc)
            GLES20.glDisableVertexAttribArray(aTexCoordLoc)
        }

        // ---- 硬编录屏启动（GL 线程入口） ----
        fun startRecording(
            path: String,
            recW: Int,
            recH: Int,
            recordFps: Int,
            recordBitRate: Int,
            segmentSizeBytes: Long,
        ) {
            // The EGL context is only logged. The size falls back to the video size per axis:
            // recW=0 and recH=720 with a 1920x1080 video give 1920x720.
            val es = EGL14.eglGetCurrentContext()
            val resolvedW = if (recW > 0) recW else videoWidth
            val resolvedH = if (recH > 0) recH else videoHeight
            EasyLog.w(
                "record trace renderer start: renderer=${System.identityHashCode(this)}, " +
                    "thread=${Thread.currentThread().name}, eglReady=${es != EGL14.EGL_NO_CONTEXT}, " +
                    "recorder=${recorder?.let { System.identityHashCode(it) }}, " +
                    "recorderRecording=${recorder?.isRecording}, requested=${recW}x$recH, " +
                    "video=${videoWidth}x$videoHeight, resolved=${resolvedW}x$resolvedH, path=$path",
            )
            // A recorder that exists but no longer reports recording is stopped and dropped, so a
            // new start can proceed; an active one causes rejection below.
            val staleRecorder = recorder?.takeIf { !it.isRecording }
            if (staleRecorder != null) {
                EasyLog.w(
                    "record trace renderer clear stopped recorder: renderer=${System.identityHashCode(this)}, " +
                        "recorder=${System.identityHashCode(staleRecorder)}, path=$path",
                )
                runCatching { staleRecorder.stop() }.onFailure { error ->
                    EasyLog.e(
                        "record trace renderer clear stopped recorder failed: " +
                            "recorder=${System.identityHashCode(staleRecorder)}, error=${Log.getStackTraceString(error)}",
                    )
                }
                if (recorder === staleRecorder) recorder = null
            }
            // Rejection leaves recorder as it was and reports only through onRecordStartFailed on
            // the main thread.
            val unavailableReason = when {
                recorder != null -> "recorder already exists, recording=${recorder?.isRecording}"
                resolvedW <= 0 || resolvedH <= 0 -> "invalid resolved size ${resolvedW}x$resolvedH"
                else -> null
            }
            if (unavailableReason != null) {
                EasyLog.e(
                    "record trace renderer rejected: renderer=${System.identityHashCode(this)}, " +
                        "reason=$unavailableReason, path=$path",
                )
                view.post { view.onRecordStartFailed?.invoke(path) }
                return
            }
            val nextRecorder = VideoRecorder()
            // 录制时长回调转到主线程
            nextRecorder.onRecordMillis = { time ->
                view.post { view.onRecordTime?.invoke(time) }
            }
            // The finalized segment is reported as an absolute path on the main thread.
            nextRecorder.onSegmentFinalized = { segment ->
                view.post { view.onRecordSegmentFinalized?.invoke(segment.absolutePath) }
            }
            // 录屏中途致命写入失败：由 VideoRecorder 报出，区别于启动失败。
            nextRecorder.onFatalWriteError = { err ->
                // 仅当仍是当前 recorder 时停止并清空引用。
                view.queueEvent {
                    // The identity check skips the stop for a recorder that is no longer current,
                    // but the error is still logged and still reported to onRecordWriteFailed.
                    if (recorder === nextRecorder) {
                        runCatching { nextRecorder.stop() }.onFailure { stopError ->
                            EasyLog.e("record trace renderer fatal stop failed: $stopError")
                        }
                        if (recorder === nextRecorder) recorder = null
                    }
                    EasyLog.e(
                        "record trace renderer fatal write error: renderer=${System.identityHashCode(this)}, " +
                            "recorder=${System.identityHashCode(nextRecorder)}, path=$path, error=${Log.getStackTraceString(err)}",
                    )
                    view.post { view.onRecordWriteFailed?.invoke(path) }
                }
            }
            // recorder is assigned only after start returns, so encodeFrame in onDrawFrame never
            // sees a recorder whose start threw.
            try {
                nextRecorder.start(path, resolvedW, resolvedH, recordBitRate, recordFps, segmentSizeBytes)
                recorder = nextRecorder
                EasyLog.w(
                    "record trace renderer started: renderer=${System.identityHashCode(this)}, " +
                        "recorder=${System.identityHashCode(nextRecorder)}, size=${resolvedW}x$resolvedH, path=$path",
                )
            } catch (e: Exception) {
                val codecError = e as? MediaCodec.CodecException
                EasyLog.e(
                    "record trace renderer start exception: renderer=${System.identityHashCode(this)}, " +
                        "recorder=${System.identityHashCode(nextRecorder)}, errorCode=${codecError?.errorCode}, " +
                        "diagnosticInfo=${codecError?.diagnosticInfo}, " +
                        "recoverable=${codecError?.isRecoverable}, transient=${codecError?.isTransient}, " +
                        "size=${resolvedW}x$resolvedH, path=$path, error=${Log.getStackTraceString(e)}",
                )
                // Any error from stopping the failed recorder is ignored, and that recorder is
                // never assigned.
                runCatching { nextRecorder.stop() }
                view.post { view.onRecordStartFailed?.invoke(path) }
            }
        }

        fun pauseRecording() {
            // Does nothing when no recorder exists; resumeRecording behaves the same way.
            recorder?.pause()
        }

        fun resumeRecording() {
            recorder?.resume()
        }

        /**
         * Encodes one last frame from the currently latched video and overlay, then stops the
         * recorder in finally and clears recorder after the stop, even when the final draw failed.
         */
        fun stopRecording() {
            val r = recorder
            EasyLog.w(
                "record trace renderer stop: renderer=${System.identityHashCode(this)}, " +
                    "thread=${Thread.currentThread().name}, recorder=${r?.let { System.identityHashCode(it) }}, " +
                    "recorderRecording=${r?.isRecording}",
            )
            if (r == null) return
            // 停止前再编码最后一帧
            try {
                if (r.isRecording) {
                    r.encodeFrame {
                        GLES20.glClearColor(0f, 0f, 0f, 1f)
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                        drawScene(identityMatrix)
                        drawWatermark()
                    }
                }
            } catch (e: Exception) {
                EasyLog.e("stopRecording final frame failed: $e")
            } finally {
                r.stop()
                recorder = null
            }
        }

        /**
         * Only offers to pendingFrames and requests a render; the texture itself is updated in
         * onDrawFrame.
         */
        override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
            // 只记录待处理帧并请求渲染，纹理由 GL 线程更新。
            pendingFrames.offer()
            view.requestRender()
        }

        fun setVideoSize(w: Int, h: Int) {
            // Non-positive or unchanged sizes return early, so repeating the same size does not
            // recompute the matrix.
            if (w <= 0 || h <= 0 || (w == videoWidth && h == videoHeight)) return
            videoWidth = w
            videoHeight = h
            updateMatrix()
        }

        fun applyScaleType(type: ScaleType) {
            if (type == scaleType) return
            scaleType = type
            updateMatrix()
        }

        /**
         * 重算 mvpMatrix（centerCrop/fitCenter）。
         */
        private fun updateMatrix() {
            // Starts from identity, so while any size is still zero the video is stretched over
            // the whole view. Example: a 1920x1080 video (aspect 1.78) in a 1080x1080 view gives
            // sx=1.78, sy=1 for CENTER_CROP, pushing the sides out of clip space, and sx=1,
            // sy=0.5625 for FIT_CENTER, leaving bars above and below.
            Matrix.setIdentityM(mvpMatrix, 0)
            if (videoWidth <= 0 || videoHeight <= 0 || surfaceWidth <= 0 || surfaceHeight <= 0) return
            val videoAspect = videoWidth.toFloat() / videoHeight
            val viewAspect = surfaceWidth.toFloat() / surfaceHeight
            val (sx, sy) = when (scaleType) {
                ScaleType.CENTER_CROP -> if (videoAspect > viewAspect) {
                    (videoAspect / viewAspect) to 1f
                } else {
                    1f to (viewAspect / videoAspect)
                }

                ScaleType.FIT_CENTER -> if (videoAspect > viewAspect) {
                    1f to (viewAspect / videoAspect)
                } else {
                    (videoAspect / viewAspect) to 1f
                }
            }
            // Scaling is about the origin, which is the view centre in clip space, so the crop and
            // the bars are split evenly on both sides.
            Matrix.scaleM(mvpMatrix, 0, sx, sy, 1f)
        }
    }

    companion object {
        /**
         * Four floats per vertex (x, y, s, t), which makes 16 bytes.
         */
        private const val STRIDE = 4 * Float.SIZE_BYTES
        private const val DEFAULT_RECORD_FRAME_RATE = 30
        /**
         * The default rate and bit rate apply only through the five-argument startRecording
         * overload.
         */
        private const val DEFAULT_RECORD_BIT_RATE = 12_000_000
        /**
         * Upper bound on how long stopWatermarkProducer waits for the producer thread to end.
         */
        private const val WATERMARK_THREAD_STOP_TIMEOUT_MS = 500L

        /**
         * aTexCoord is fed only s and t, so GL fills z with 0 and w with 1, which lets uTexMatrix
         * apply its translation part.
         */
        private const val VERTEX_SHADER = """
            uniform mat4 uMatrix;
            uniform mat4 uTexMatrix;
            attribute vec4 aPosition;
            attribute vec4 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = uMatrix * aPosition;
                vTexCoord = (uTexMatrix * aTexCoord).xy;
            }
        """

        // 采样 OES 外部纹理的片元着色器
        private const val FRAGMENT_SHADER = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vTexCoord;
            uniform samplerExternalOES sTexture;
            void main() {
                gl_FragColor = texture2D(sTexture, vTexCoord);
            }
        """

        /**
         * A direct buffer in native byte order is needed for client-side vertex arrays; the
         * position is reset so reads start at the first vertex.
         */
        private fun toFloatBuffer(src: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(src.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .apply { put(src); position(0) }

        /**
         * The shaders are flagged for deletion right after linking; GL keeps them until the
         * program is deleted. A link failure throws a RuntimeException, which propagates out of
         * onSurfaceCreated.
         */
        private fun buildProgram(vs: String, fs: String): Int {
            val v = compileShader(GLES20.GL_VERTEX_SHADER, vs)
            val f = compileShader(GLES20.GL_FRAGMENT_SHADER, fs)
            val p = GLES20.glCreateProgram()
            GLES20.glAttachShader(p, v)
            GLES20.glAttachShader(p, f)
            GLES20.glLinkProgram(p)
            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, linkStatus, 0)
            GLES20.glDeleteShader(v)
            GLES20.glDeleteShader(f)
            if (linkStatus[0] == GLES20.GL_FALSE) {
                val log = GLES20.glGetProgramInfoLog(p)
                GLES20.glDeleteProgram(p)
                throw RuntimeException("link program failed: $log")
            }
            return p
        }

        /**
         * On a compile failure the shader is deleted and the info log is thrown, so buildProgram
         * never reaches linking with a failed shader.
         */
        private fun compileShader(type: Int, src: String): Int {
            val s = GLES20.glCreateShader(type)
            GLES20.glShaderSource(s, src)
            GLES20.glCompileShader(s)
            val compileStatus = IntArray(1)
            GLES20.glGetShaderiv(s, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
            if (compileStatus[0] == GLES20.GL_FALSE) {
                val log = GLES20.glGetShaderInfoLog(s)
                GLES20.glDeleteShader(s)
                throw RuntimeException("compile shader failed: $log")
            }
            return s
        }
    }
}
