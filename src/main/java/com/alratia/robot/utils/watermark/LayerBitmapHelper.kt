/*
 * Builds watermark overlay bitmaps from queued text items and from snapshots of two pose layouts.
 * Callers push item batches per render mode through addOsdTest, and createBitmap takes the newest
 * batch or reuses the last one. It clears a pooled ARGB_8888 bitmap, draws each item through the
 * single shared mTextPaint at percentage positions, then overlays the pose snapshots. A handler
 * loop started by startRenderingLoop redraws the pose layouts into cached bitmaps. createBitmap
 * reads those through AtomicReference fields, with positions kept in mWidth×mHeight space.
 * Rendering and the pose-cache refresh both lock this instance.
 */
package com.alratia.robot.utils.watermark

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicReference

class LayerBitmapHelper {
    /**
     * Affects every later text draw and every later copyTextPaintStyle copy, because all of them
     * use this one paint.
     */
    fun setTextFonts(typeFace: Typeface) {
        mTextPaint.typeface = typeFace
    }

    /**
     * Locks this instance like createBitmap, so the copy never sees the paint halfway through a
     * draw. It then overrides the size, fill style and transfer mode that drawing may have left
     * behind.
     */
    @Synchronized
    fun copyTextPaintStyle(target: Paint, textSize: Float) {
        target.set(mTextPaint)
        target.textSize = textSize
        target.style = Paint.Style.FILL
        target.xfermode = null
    }

    /**
     * An item whose uid equals this value gets a red outline in single-line writeOsd; the default
     * -10 matches only an item whose uid is -10.
     */
    var mCurUid = -10L

    //自适应分辨率
    var mWidth = 1920
    var mHeight = 1080

    //配置
    var mTextPaint = Paint()
    /**
     * Only writeStr reads this size; item text uses item.textSize * 10.
     */
    var mTextSize = 40f
    /**
     * In writeOsd this only decides whether the stroke pass runs; the stroke colour itself comes
     * from the item.
     */
    var mStrokeColor = Color.BLACK
    /**
     * Used as the text colour when an item's textColor parses to transparent.
     */
    var mFillColor = Color.WHITE
    var mTextStrokeWidth = 3.8f
    
    /**
     * A LinkedHashMap in insertion order keyed "WxH", for example "1280x720". getTargetBitmapPool
     * re-inserts each key it uses, so the first entry is always the least recently used size.
     */
    private val targetBitmapPools = LinkedHashMap<String, TargetBitmapPool>()
    /**
     * pos picks the slot the next render for this size draws into; it alternates 0 and 1.
     */
    private data class TargetBitmapPool(
        val bitmaps: ArrayList<Bitmap> = ArrayList(),
        var pos: Int = 0
    )
    
    /**
     * Returns the bitmap at pos, replacing it with a fresh one if its size no longer matches. It
     * appends a new bitmap only while the pool has fewer than two and the slot is empty. A pos
     * beyond an already full pool would throw in the else branch.
     */
    @Synchronized
    private fun getOrCreateBitmap(pool: ArrayList<Bitmap>, pos: Int, sizeProvider: () -> Pair<Int, Int>): Bitmap {
        val existing = pool.getOrNull(pos)
        val (newWidth, newHeight) = sizeProvider()
        return when {
            existing != null && (existing.width != newWidth || existing.height != newHeight) -> {
                Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888).also { pool[pos] = it }
            }
            pool.size < 2 && existing == null -> {
                Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888).also { pool.add(it) }
            }
            else -> pool[pos]
        }
    }

    /**
     * Sets defaults on the shared paint; writeOsd overwrites size, colour, style and alpha on
     * every draw.
     */
    init {
        mTextPaint.color = mFillColor
        mTextPaint.strokeWidth = 2f
        mTextPaint.isAntiAlias = true
        mTextPaint.isDither = true

        mTextPaint.style = Paint.Style.FILL
        mTextPaint.textSize = mTextSize
        mTextPaint.isFakeBoldText = false 
        mTextPaint.typeface = Typeface.DEFAULT_BOLD
        mTextPaint.letterSpacing = 0.04f
        mTextPaint.textScaleX = 1.05f
    }

    private var defaultXfermode = mTextPaint.xfermode

    // 优化：使用缓存来避免重复的颜色解析
    private val colorCache = mutableMapOf<String, Int>()

    /**
     * Results are cached per input string, including transparent ones. "#FF0000" parses directly
     * and "FF00FF00" (eight characters) becomes "#FF00FF00". "FF0000" (six characters, no '#') and
     * any unparsable input give transparent.
     */
    private fun parseColor(colorStr: String?): Int {
        if (colorStr.isNullOrEmpty()) return Color.TRANSPARENT
        return colorCache.getOrPut(colorStr) {
            try {
                if (colorStr.contains("#")) {
                    Color.parseColor(colorStr)
                } else if (colorStr.length == 8) {
                    Color.parseColor("#$colorStr")
                } else {
                    Color.TRANSPARENT
                }
            } catch (e: Exception) {
                Color.TRANSPARENT
            }
        }
    }


    /**
     * 录制水印核心数据
     */
    private var recordingOsdList = ConcurrentLinkedQueue<ConcurrentLinkedQueue<WatermarkOsdInfo>>()
    /**
     * Each mode keeps a queue of pending item batches, plus the last batch taken as its base, so
     * frames keep drawing the same items until a new batch arrives.
     */
    private var liveViewOsdList = ConcurrentLinkedQueue<ConcurrentLinkedQueue<WatermarkOsdInfo>>()
    private var recordingBaseList = ConcurrentLinkedQueue<WatermarkOsdInfo>() // 缓存基础数据
    private var liveViewBaseList = ConcurrentLinkedQueue<WatermarkOsdInfo>() // 缓存基础数据
    /**
     * Checked only for RECORDING; LIVE_VIEW uses the layouts' visibility instead.
     */
    private var ptzPoseRecordingEnabled = true
    private var crawlerPoseRecordingEnabled = true

    /**
     * 渲染指定大小、指定姿态部件状态的bitmap
     */
    fun createBitmap(): Bitmap? {
        // Recording mode at the mWidth×mHeight size, with pose layouts included.
        return createBitmap(OverlayRenderMode.RECORDING, true)
    }

    fun createBitmap(renderMode: OverlayRenderMode): Bitmap? {
        return createBitmap(renderMode, true)
    }

    @Synchronized
    fun createBitmap(includePoseLayout: Boolean): Bitmap? {
        return createBitmap(OverlayRenderMode.RECORDING, includePoseLayout)
    }
    /**
     * Renders at mWidth×mHeight into the two-slot companion pool. The bitmap returned is redrawn
     * again two calls later, not on the very next call.
     */
    @Synchronized
    fun createBitmap(renderMode: OverlayRenderMode, includePoseLayout: Boolean): Bitmap? {
        val (targetWidth, targetHeight) = mWidth to mHeight
        // A zero or negative configured size yields null rather than a bitmap.
        if (targetWidth <= 0 || targetHeight <= 0) return null

        val bitmap = getOrCreateBitmap(mBitmapList, mBitmapPos) { targetWidth to targetHeight }
        // The pool holds up to two bitmaps, so consecutive calls alternate between them.
        mBitmapPos = (mBitmapPos + 1) % 2
        return renderIntoBitmap(bitmap, targetWidth, targetHeight, includePoseLayout, renderMode)
    }

    /**
     * For explicit sizes a separate two-slot pool is kept per size, so alternating between sizes
     * never resizes a shared bitmap.
     */
    @Synchronized
    fun createBitmap(width: Int, height: Int, includePoseLayout: Boolean = true, renderMode: OverlayRenderMode = OverlayRenderMode.RECORDING): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val pool = getTargetBitmapPool(width, height)
        val bitmap = getOrCreateBitmap(pool.bitmaps, pool.pos) { width to height }
        pool.pos = (pool.pos + 1) % 2
        return renderIntoBitmap(bitmap, width, height, includePoseLayout, renderMode)
    }

    /**
     * Clears to fully transparent, draws the text items, then draws the pose snapshots on top so
     * they cover the text.
     */
    private fun renderIntoBitmap(bitmap: Bitmap, renderWidth: Int, renderHeight: Int, includePoseLayout: Boolean, renderMode: OverlayRenderMode): Bitmap {
        bitmap.eraseColor(Color.argb(0, 0, 0, 0))
        val canvas = Canvas(bitmap)
        pollLatestOsd(renderMode).forEach { osd ->
            if (osd.content.contains("\n")) {
                // Multi-line content gets <TIME> replaced once for the whole text, then is split
                // into lines drawn one below another.
                val lines = (if (osd.content.contains("<TIME>")) osd.content.replace("<TIME>", getDateStr(osd.otherMsg)) else osd.content).split("\n")
                val textPaint = mTextPaint
                textPaint.textSize = osd.textSize * 10f
                val fontMetrics = textPaint.fontMetrics
                val lineHeight = (fontMetrics.bottom - fontMetrics.top).toInt()
                val targetInsetY = renderHeight * (osd.osdY / 100f)
                lines.forEachIndexed { index, lineStr ->
                    val currentLineY = targetInsetY + (lineHeight * index)
                    writeOsd(canvas, osd, lineStr, currentLineY, renderWidth)
                }
            } else {
                writeOsd(canvas, osd, renderWidth, renderHeight)
            }
        }
        // Pose snapshots are drawn only when a cached bitmap exists, the caller asked for poses
        // and the mode's visibility rule allows it.
        cachedPtzBitmap.get()?.let { if (includePoseLayout && shouldDrawPtzPose(renderMode)) drawScaledCachedBitmap(canvas, it, ptzPosition, renderWidth, renderHeight) }
        cachedCrawlerBitmap.get()?.let { if (includePoseLayout && shouldDrawCrawlerPose(renderMode)) drawScaledCachedBitmap(canvas, it, crawlerPosition, renderWidth, renderHeight) }
        return bitmap
    }

/**
 * Polls the next pending batch for the mode and stores it as the new base. When none is pending,
 * it returns the previous base so the same items redraw.
 */
private fun pollLatestOsd(renderMode: OverlayRenderMode): ConcurrentLinkedQueue<WatermarkOsdInfo> {
    val srcList = when (renderMode) {
        OverlayRenderMode.RECORDING -> recordingOsdList
        OverlayRenderMode.LIVE_VIEW -> liveViewOsdList
    }
    val currentBaseList = when (renderMode) {
        OverlayRenderMode.RECORDING -> recordingBaseList
        OverlayRenderMode.LIVE_VIEW -> liveViewBaseList
    }
    if (srcList.size > 0) {
        val newOsd = srcList.poll()
        if (newOsd != null) {
            when (renderMode) {
                OverlayRenderMode.RECORDING -> recordingBaseList = newOsd
                OverlayRenderMode.LIVE_VIEW -> liveViewBaseList = newOsd
            }
            return newOsd
        }
    }
    return currentBaseList
}

    /**
     * In LIVE_VIEW a null layout counts as not visible, so its pose is not drawn.
     */
    private fun shouldDrawPtzPose(renderMode: OverlayRenderMode): Boolean = when (renderMode) {
        OverlayRenderMode.RECORDING -> ptzPoseRecordingEnabled
        OverlayRenderMode.LIVE_VIEW -> mPtzPoseLayout?.visibility == View.VISIBLE
    }

    private fun shouldDrawCrawlerPose(renderMode: OverlayRenderMode): Boolean = when (renderMode) {
        OverlayRenderMode.RECORDING -> crawlerPoseRecordingEnabled
        OverlayRenderMode.LIVE_VIEW -> mCrawlerPoseLayout?.visibility == View.VISIBLE
    }

    /**
     * Reusing a size moves its pool to the end of the map. A new size beyond
     * MAX_TARGET_BITMAP_POOLS (6) evicts the first, least recently used pool and recycles its
     * bitmaps.
     */
    private fun getTargetBitmapPool(width: Int, height: Int): TargetBitmapPool {
        val key = "${width}x${height}"
        val existing = targetBitmapPools.remove(key)
        if (existing != null) {
            targetBitmapPools[key] = existing
            return existing
        }
        if (targetBitmapPools.size >= MAX_TARGET_BITMAP_POOLS) {
            val oldestKey = targetBitmapPools.entries.firstOrNull()?.key
            if (oldestKey != null) {
                targetBitmapPools.remove(oldestKey)?.bitmaps?.forEach { bitmap ->
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                }
            }
        }
        return TargetBitmapPool().also { targetBitmapPools[key] = it }
    }

    /**
     * Pose bitmaps and positions are computed in mWidth×mHeight space, so the canvas is scaled to
     * the render size. Example: mWidth 1920 and renderWidth 960 give scaleX 0.5. The base falls
     * back to the render size if the configured size is not positive.
     */
    private fun drawScaledCachedBitmap(canvas: Canvas, bitmap: Bitmap, position: PointF, renderWidth: Int, renderHeight: Int) {
        val baseWidth = if (mWidth > 0) mWidth else renderWidth
        val baseHeight = if (mHeight > 0) mHeight else renderHeight
        val scaleX = renderWidth.toFloat() / baseWidth
        val scaleY = renderHeight.toFloat() / baseHeight
        canvas.save()
        canvas.scale(scaleX, scaleY)
        // The shared paint may still carry a text item's alpha, so it is reset to opaque before
        // drawing the pose bitmap.
        mTextPaint.alpha = 255
        canvas.drawBitmap(bitmap, position.x, position.y, mTextPaint)
        canvas.restore()
    }

    /**
     * Draws one single-line item in this order: optional background box, optional red selection
     * outline, fill text, then an optional stroke pass.
     */
    private fun writeOsd(canvas: Canvas, item: WatermarkOsdInfo, renderWidth: Int, renderHeight: Int) {
        var str = item.content

        // 优化：如果内容包含时间标签才处理，避免不必要的替换
        if (str.contains("<TIME>")) {
            str = str.replace("<TIME>", getDateStr(item.otherMsg))
        }

        val textPaint = mTextPaint
        // Item sizes are scaled by ten, so textSize 4 draws at 40 px.
        textPaint.textSize = item.textSize * 10f
        val fontMetrics = textPaint.fontMetrics
        val height = (fontMetrics.bottom - fontMetrics.top).toInt()
        // Adding height/2 - offset to the box top y gives a baseline that centres the glyphs
        // vertically in a box of the font's full height.
        val offset = (fontMetrics.descent + fontMetrics.ascent) / 2f
        val width = textPaint.measureText(str)

        // 内联颜色解析并提供缺省值
        val tColor = parseColor(item.textColor).let { if (it == Color.TRANSPARENT) mFillColor else it }
        val sColor = parseColor(item.strokeColor)
        val bColor = parseColor(item.bgColor)

        // osdX and osdY are percentages of the render size. Example: osdX 25 at width 1920 gives x
        // = 480.
        var x = renderWidth * (item.osdX / 100f)
        val y = renderHeight * (item.osdY / 100f)

        // alignment 1 centres the text on x, 2 right-aligns it at x, and any other value leaves x
        // as the left edge.
        when (item.alignment) {
            1 -> x -= width / 2f
            2 -> x -= width
        }

        // 关闭子像素文本
        textPaint.isSubpixelText = false

        // 优化：只有在需要时才设置背景色
        if (bColor != Color.TRANSPARENT) {
            textPaint.style = Paint.Style.FILL
            textPaint.color = bColor
            textPaint.alpha = (item.alpha * 255).toInt()
            canvas.drawRect(x, y, x + width, y + height, textPaint)
        }

        // Drawn with the stroke style over the text box, then the style goes back to fill for the
        // text.
        if (mCurUid == item.uid) {
            textPaint.style = Paint.Style.STROKE
            textPaint.color = Color.RED
            textPaint.alpha = (item.alpha * 255).toInt()
            canvas.drawRect(x, y, x + width, y + height, textPaint)
            textPaint.style = Paint.Style.FILL
        }

        textPaint.color = tColor
        textPaint.style = Paint.Style.FILL
        textPaint.alpha = (item.alpha * 255).toInt()
        canvas.drawText(str, x, y - offset + height / 2, textPaint)

        // 优化：只有当有描边色时才尝试渲染第二遍描边
        if (bColor == Color.TRANSPARENT && mStrokeColor != Color.TRANSPARENT) {
            // This pass runs only when there is no background box. An item without a strokeColor
            // strokes in transparent, which under SCREEN mode leaves the fill unchanged.
            textPaint.isSubpixelText = true
            textPaint.style = Paint.Style.STROKE
            textPaint.strokeWidth = mTextStrokeWidth
            textPaint.color = sColor
            textPaint.alpha = (item.alpha * 255).toInt()
            textPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
            canvas.drawText(str, x, y - offset + height / 2, textPaint)
            // Cleared so later draws on the shared paint, including pose bitmaps, do not blend in
            // SCREEN mode.
            textPaint.xfermode = null
        }
    }


    /**
     * Same drawing as the single-line version, but y comes from the caller and there is no
     * selection outline.
     */
    private fun writeOsd(canvas: Canvas, item: WatermarkOsdInfo, textContent: String, osdY: Float, renderWidth: Int) {
        val textPaint = mTextPaint
        textPaint.textSize = item.textSize * 10f
        val fontMetrics = textPaint.fontMetrics
        val height = (fontMetrics.bottom - fontMetrics.top).toInt()
        val offset = (fontMetrics.descent + fontMetrics.ascent) / 2f
        val width = textPaint.measureText(textContent)

        // 内联颜色解析并提供缺省值
        val tColor = parseColor(item.textColor).let { if (it == Color.TRANSPARENT) mFillColor else it }
        val sColor = parseColor(item.strokeColor)
        val bColor = parseColor(item.bgColor)

        var x = renderWidth * (item.osdX / 100f)

        when (item.alignment) {
            1 -> x -= width / 2f
            2 -> x -= width
        }

        // 关闭子像素文本
        textPaint.isSubpixelText = false

        // 优化：只有在需要时才设置背景色
        if (bColor != Color.TRANSPARENT) {
            textPaint.style = Paint.Style.FILL
            textPaint.color = bColor
            textPaint.alpha = (item.alpha * 255).toInt()
            canvas.drawRect(x, osdY, x + width, osdY + height, textPaint)
        }

        textPaint.color = tColor
        textPaint.style = Paint.Style.FILL
        textPaint.alpha = (item.alpha * 255).toInt()
        canvas.drawText(textContent, x, osdY - offset + height / 2, textPaint)

        // 优化：只有当有描边色时才尝试渲染第二遍描边
        if (bColor == Color.TRANSPARENT && mStrokeColor != Color.TRANSPARENT) {
            textPaint.isSubpixelText = true
            textPaint.style = Paint.Style.STROKE
            textPaint.strokeWidth = mTextStrokeWidth
            textPaint.color = sColor
            textPaint.alpha = (item.alpha * 255).toInt()
            textPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)
            canvas.drawText(textContent, x, osdY - offset + height / 2, textPaint)
            textPaint.xfermode = null
        }
    }


    /**
     * Formats the current time with otherMsg as the SimpleDateFormat pattern, or "yyyy-MM-dd
     * HH:mm:ss" when it is null or empty; an invalid pattern makes SimpleDateFormat throw.
     */
    private fun getDateStr(otherMsg: String?): String {
        val format =
            if (otherMsg == null || TextUtils.isEmpty(otherMsg)) "yyyy-MM-dd HH:mm:ss" else otherMsg
        @SuppressLint("SimpleDateFormat")
        var sdf = SimpleDateFormat(format)
        return sdf.format(Date())
    }

    /**
     * 写入字符
     */
    private fun writeStr(canvas: Canvas, str: String, startX: Float, startY: Float) {
        // Draws with the global size and colours: a fill pass, then a stroke pass in mStrokeColor
        // at mTextStrokeWidth.
        var fontMetrics: Paint.FontMetrics = mTextPaint.fontMetrics
        val fontHeight: Int = (fontMetrics.bottom - fontMetrics.top).toInt()
        val offY: Float = (fontMetrics.descent + fontMetrics.ascent) / 2
        Log.e("dsfsdfsdfs", "writeStr: $fontHeight")
        mTextPaint.strokeWidth = 0f
        mTextPaint.color = mFillColor
        mTextPaint.style = Paint.Style.FILL
        mTextPaint.textSize = mTextSize
        canvas.drawText(str, startX, startY - offY + fontHeight / 2, mTextPaint)
        mTextPaint.style = Paint.Style.STROKE
        mTextPaint.strokeWidth = mTextStrokeWidth
        mTextPaint.color = mStrokeColor
        canvas.drawText(str, startX, startY - offY + fontHeight / 2, mTextPaint)
    }

    /**
     * Locked so a size change cannot land in the middle of a render that reads mWidth and mHeight.
     */
    @Synchronized
    fun setBitmapSize(width: Int, height: Int) {
        this.mWidth = width
        this.mHeight = height
    }

    /**
     * The same batch object is queued for both recording and live view.
     */
    fun addOsdTest(osdInfoList: ConcurrentLinkedQueue<WatermarkOsdInfo>) {
        addOsdTest(osdInfoList, osdInfoList)
    }

    fun addOsdTest(recordingOsdInfoList: ConcurrentLinkedQueue<WatermarkOsdInfo>, liveViewOsdInfoList: ConcurrentLinkedQueue<WatermarkOsdInfo>) {
        addOsdToQueue(recordingOsdList, recordingOsdInfoList)
        addOsdToQueue(liveViewOsdList, liveViewOsdInfoList)
    }

    /**
     * Keeps at most three pending batches per mode. Overflow drops the oldest batch and clears its
     * contents.
     */
    private fun addOsdToQueue(targetQueue: ConcurrentLinkedQueue<ConcurrentLinkedQueue<WatermarkOsdInfo>>, osdInfoList: ConcurrentLinkedQueue<WatermarkOsdInfo>) {
        targetQueue.add(osdInfoList)
        if (targetQueue.size > 3) targetQueue.poll()?.clear()
    }

    /**
     * Once layouts and cached snapshots are null, later renders draw no pose overlay.
     */
    fun clearLayouts() {
        mPtzPoseLayout = null
        mCrawlerPoseLayout = null
        cachedPtzBitmap.set(null)
        cachedCrawlerBitmap.set(null)
    }

    //帧频率循环渲染
    private var renderHandler: Handler? = null
    /**
     * Reused by shouldRenderPoseLayout to avoid allocating a Rect on every check.
     */
    private val visibleRect = Rect()

    // 优化：分离不同视图的Bitmap池，避免频繁的Bitmap对象创建和回收
    companion object {
        // Double-checked lazy singleton; @Volatile makes the published instance visible to other
        // threads.
        @Volatile
        private var instance: LayerBitmapHelper? = null
        private const val MAX_TARGET_BITMAP_POOLS = 6
        private const val RENDER_INTERVAL_MS = 150L // 渲染间隔，单位毫秒
        private const val IDLE_RENDER_INTERVAL_MS = 500L

        fun getInstance(): LayerBitmapHelper {
            return instance ?: synchronized(this) {
                instance ?: LayerBitmapHelper().also { instance = it }
            }
        }

        // These companion pools are shared by every instance, not held per instance.
        private var mBitmapPos = 0
        private var mBitmapList = ArrayList<Bitmap>()

        // 优化：将Bitmap池设为companion object实现单例共享
        private var mBitmapForPtzPoseList = ArrayList<Bitmap>()
        private var mBitmapForPtzPosePos = 0

        private var mBitmapForCrawlerPoseList = ArrayList<Bitmap>()
        private var mBitmapForCrawlerPosePos = 0
    }

    enum class OverlayRenderMode {
        RECORDING,
        LIVE_VIEW
    }

    var mPtzPoseLayout: ConstraintLayout? = null

    var mCrawlerPoseLayout: ConstraintLayout? = null


    /**
     * check throws IllegalStateException off the main thread. Any earlier loop is stopped first,
     * so only one chain of renderRunnable posts exists.
     */
    fun startRenderingLoop(mainHandler: Handler) { // 接受外部主Handler
        check(
            Looper.myLooper() == Looper.getMainLooper()
        ) {
            "startRenderingLoop must be called on main thread"
        }
        stopRenderingLoop()
        renderHandler = mainHandler
        mainHandler.post(renderRunnable)
    }

    fun stopRenderingLoop() {
        renderHandler?.removeCallbacks(renderRunnable)
        renderHandler = null
    }

    /**
     * Refreshes the pose caches, then reposts itself. Once stopRenderingLoop clears renderHandler,
     * the repost is skipped and the chain ends.
     */
    private val renderRunnable = object : Runnable {
        override fun run() {
            updateViewCache()
            renderHandler?.postDelayed(this, nextRenderIntervalMs())
        }
    }

    /**
     * If no provider is set, recording is treated as inactive.
     */
    private var recordWatermarkActiveProvider: (() -> Boolean)? = null
    fun setRecordWatermarkActiveProvider(provider: (() -> Boolean)?) {
        recordWatermarkActiveProvider = provider
    }

    /**
     * A null argument leaves that flag unchanged, so either flag can be updated alone.
     */
    fun setPoseRecordingStatus(ptz: Boolean? = null, crawler: Boolean? = null) {
        if (ptz != null) {
            ptzPoseRecordingEnabled = ptz
        }
        if (crawler != null) {
            crawlerPoseRecordingEnabled = crawler
        }
    }

    /**
     * 150 ms between refreshes while recording is active, 500 ms otherwise.
     */
    private fun nextRenderIntervalMs(): Long {
        return if (isRecordWatermarkActive()) RENDER_INTERVAL_MS else IDLE_RENDER_INTERVAL_MS
    }

    private fun isRecordWatermarkActive(): Boolean {
        return recordWatermarkActiveProvider?.invoke() == true
    }

    /**
     * While recording is active, the VISIBLE flag alone is enough. Otherwise the layout must also
     * be attached, shown, in a visible window and have a non-empty on-screen rectangle.
     */
    private fun shouldRenderPoseLayout(layout: ConstraintLayout?, forceRender: Boolean): Boolean {
        if (layout == null) return false
        if (layout.visibility != View.VISIBLE) return false
        if (forceRender) return true
        if (!layout.isAttachedToWindow || !layout.isShown || layout.windowVisibility != View.VISIBLE) return false
        visibleRect.setEmpty()
        if (!layout.getGlobalVisibleRect(visibleRect) || visibleRect.width() <= 0 || visibleRect.height() <= 0) return false
        return true
    }

    /**
     * 将可见的姿态视图绘制到缓存位图
     */
    @Synchronized
    private fun updateViewCache() {
        // Recording forces refresh even of off-screen layouts, so recorded frames still get
        // current poses.
        val forceRenderPoseLayout = isRecordWatermarkActive()
        if (shouldRenderPoseLayout(mPtzPoseLayout, forceRenderPoseLayout)) {
            getMappedPoseSize(mPtzPoseLayout)?.let { requiredSize ->
                val ptzBitmap = getOrCreateBitmap(mBitmapForPtzPoseList, mBitmapForPtzPosePos) { requiredSize }
                updateSingleViewCache(mPtzPoseLayout, ptzBitmap) { bitmap, x, y ->
                    cachedPtzBitmap.set(bitmap)
                    ptzPosition.set(x, y)
                }
                // The list holds one bitmap after the first refresh, so this wraps to 0 and the
                // same bitmap is redrawn each time.
                mBitmapForPtzPosePos = (mBitmapForPtzPosePos + 1) % mBitmapForPtzPoseList.size
            }
        }

        if (shouldRenderPoseLayout(mCrawlerPoseLayout, forceRenderPoseLayout)) {
            getMappedPoseSize(mCrawlerPoseLayout)?.let { requiredSize ->
                val crawlerBitmap = getOrCreateBitmap(mBitmapForCrawlerPoseList, mBitmapForCrawlerPosePos) { requiredSize }
                updateSingleViewCache(mCrawlerPoseLayout, crawlerBitmap) { bitmap, x, y ->
                    cachedCrawlerBitmap.set(bitmap)
                    crawlerPosition.set(x, y)
                }
                mBitmapForCrawlerPosePos = (mBitmapForCrawlerPosePos + 1) % mBitmapForCrawlerPoseList.size
            }
        }
    }

    /**
     * Maps the layout's on-screen size into render space. It falls back to measured sizes before
     * layout and returns null if any size is still zero.
     */
    private fun getMappedPoseSize(layout: ConstraintLayout?): Pair<Int, Int>? {
        layout ?: return null
        val layoutWidth = if (layout.width > 0) layout.width else layout.measuredWidth
        val layoutHeight = if (layout.height > 0) layout.height else layout.measuredHeight
        val parentView = layout.parent as? View ?: return null
        val parentWidth = if (parentView.width > 0) parentView.width else parentView.measuredWidth
        val parentHeight = if (parentView.height > 0) parentView.height else parentView.measuredHeight
        if (layoutWidth <= 0 || layoutHeight <= 0 || parentWidth <= 0 || parentHeight <= 0) return null
        // The smaller axis ratio keeps the aspect ratio. Example: parent 1280×720 with render
        // 1920×1080 gives 1.5, so a 300×200 layout maps to 450×300.
        val poseScale = minOf(mWidth.toFloat() / parentWidth, mHeight.toFloat() / parentHeight)
        val targetWidth = (layoutWidth * poseScale).toInt().coerceAtLeast(1)
        val targetHeight = (layoutHeight * poseScale).toInt().coerceAtLeast(1)
        return targetWidth to targetHeight
    }


    /**
     * Draws the layout into the bitmap and reports the bitmap with its top-left corner in render
     * space. It returns without calling onResult if sizes are unavailable, leaving the previous
     * cache in place.
     */
    private fun updateSingleViewCache(
        layout: ConstraintLayout?,
        bitmap: Bitmap?,
        onResult: (Bitmap, Float, Float) -> Unit
    ) {
        if (layout == null || bitmap == null) return

        bitmap.eraseColor(Color.argb(0, 0, 0, 0))
        val layoutWidth = if (layout.width > 0) layout.width else layout.measuredWidth
        val layoutHeight = if (layout.height > 0) layout.height else layout.measuredHeight
        val parentView = layout.parent as? View ?: return
        val parentWidth = if (parentView.width > 0) parentView.width else parentView.measuredWidth
        val parentHeight = if (parentView.height > 0) parentView.height else parentView.measuredHeight
        if (layoutWidth <= 0 || layoutHeight <= 0 || parentWidth <= 0 || parentHeight <= 0) return
        val canvas = Canvas(bitmap)

        // The uniform scale fits the layout into the bitmap. With the bitmap sized by
        // getMappedPoseSize, this is the same poseScale.
        val scaleX = bitmap.width.toFloat() / layoutWidth
        val scaleY = bitmap.height.toFloat() / layoutHeight
        val scale = minOf(scaleX, scaleY)

        canvas.save()
        canvas.scale(scale, scale)

        // 直接绘制视图
        layout.draw(canvas)
        canvas.restore()
        // Maps the layout's centre from parent coordinates into render coordinates. Example: x 100
        // and width 300 in a 1280-wide parent with mWidth 1920 give (250/1280)*1920 = 375.
        val posInRenderX = ((layout.x + layoutWidth / 2f) / parentWidth) * mWidth
        val posInRenderY = ((layout.y + layoutHeight / 2f) / parentHeight) * mHeight
        val scaledWidth = bitmap.width
        val scaledHeight = bitmap.height
        // Centres the bitmap on that point and clamps it inside the render area. Continuing the
        // example, width 450 gives 375 - 225 = 150, within 0..1470.
        val finalX = (posInRenderX - scaledWidth / 2f).coerceIn(0f, (mWidth - scaledWidth).coerceAtLeast(0).toFloat())
        val finalY = (posInRenderY - scaledHeight / 2f).coerceIn(0f, (mHeight - scaledHeight).coerceAtLeast(0).toFloat())
        onResult(bitmap, finalX, finalY)
    }
    /**
     * Mutated in place by updateViewCache and read by renderIntoBitmap.
     */
    private var ptzPosition = PointF(0f, 0f)
    private var crawlerPosition = PointF(0f, 0f)

    fun setPtzPoseLayout(layout: ConstraintLayout?) {
        mPtzPoseLayout = layout
    }

    fun setCrawlerLayout(layout: ConstraintLayout?) {
        mCrawlerPoseLayout = layout
    }



    // 缓存区
    private val cachedPtzBitmap = AtomicReference<Bitmap?>(null)
    /**
     * Written on the handler loop's thread and read during createBitmap; a null value means that
     * pose is skipped.
     */
    private val cachedCrawlerBitmap = AtomicReference<Bitmap?>(null)
}
