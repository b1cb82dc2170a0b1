/*
 * Converts bitmaps to and from PNG bytes, Intent extras and files, captures views and activity
 * windows from their drawing caches, and builds new bitmaps by scaling, overlaying, labelling,
 * joining and drawing circles. Every member is a stateless function on the object, and most are
 * exposed to Java as static methods through @JvmStatic. The file readers downsample large files,
 * and both writers create missing folders and pass the written path to
 * FileUtil.updateSystemLibFile.
 */
package com.alratia.robot.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.text.TextPaint
import android.util.Log
import android.view.View

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {
    /**
     * Bytes in one mebibyte (1024 × 1024), used by the getBitmap size checks.
     */
    private const val MB = 1024 * 1024L
    /**
     * Encodes losslessly as PNG; the quality 100 is ignored for PNG, so every pixel and the alpha
     * channel are kept.
     */
    @JvmStatic
    fun Bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()

        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)

        return baos.toByteArray()
    }

    /**
     * 获取Intent中"bitmap"字节数据对应的 bitmap
     * @param intent   携带数据的Intent
     * @return
     */
    @JvmStatic
    fun Bytes2Bitmap(intent: Intent): Bitmap? {
        // There is no bitmap when the "bitmap" extra is absent.
        val bytes = intent.getByteArrayExtra("bitmap") ?: return null
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * 获取byte 对应的 bitmap
     * @param buff   数据
     * @return
     */
    @JvmStatic
    fun Bytes2Bitmap(buff: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(buff, 0, buff.size)
    }

    /**
     * activity截屏，status bar等系统ui不截取
     *
     * @param activity 当前activity，需要传入activity实例
     * @return 返回Bitmap对象
     */
    @JvmStatic
    fun shot(activity: Activity): Bitmap {
        // 获取windows中最顶层的view
        val view: View = activity.getWindow().getDecorView()
        // Caching is enabled on the decor view and left enabled after the call; the returned
        // bitmap is created from that cache, so it covers the whole decor view at its current
        // size.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()

        val wm = activity.getWindowManager()

        // 获取屏幕宽和高
        val widths = wm.defaultDisplay.width
        val heights = wm.defaultDisplay.height

        view.layout(view.left, view.top, view.right, view.bottom)

        val bmp = Bitmap.createBitmap(
            view.drawingCache
        )

        return bmp
    }

    /**
     * Renders a view's drawing cache into a new bitmap and returns null when no cache can be
     * built; the view's will-not-cache flag and cache background colour are restored on both
     * paths.
     */
    @JvmStatic
    fun getViewBitmap(v: View): Bitmap? {
        v.clearFocus()
        v.isPressed = false
        val willNotCache = v.willNotCacheDrawing()
        v.setWillNotCacheDrawing(false)
        val color = v.drawingCacheBackgroundColor
        // A transparent cache background is used for the capture; an existing cache built with
        // another colour is destroyed so buildDrawingCache redraws it.
        v.drawingCacheBackgroundColor = 0
        if (color != 0) {
            v.destroyDrawingCache()
        }
        v.buildDrawingCache()
        val cacheBitmap = v.drawingCache
        if (cacheBitmap == null) {
            v.setWillNotCacheDrawing(willNotCache)
            v.drawingCacheBackgroundColor = color
            return null
        }
        // The result is created before destroyDrawingCache releases the cache bitmap.
        val bitmap = Bitmap.createBitmap(cacheBitmap)
        v.destroyDrawingCache()
        v.setWillNotCacheDrawing(willNotCache)
        v.drawingCacheBackgroundColor = color
        return bitmap
    }
    /**
     * 保存bitmap到指定路径，路径不存在则自动创建
     *
     * @param path 保存路径
     * @param name 保存的文件名
     * @param bitmap  保存的对象
     * @throws IOException
     */
    @JvmStatic
    @Throws(IOException::class)
    fun save(path: String?, name: String?, bitmap: Bitmap) {
        // mkdirs creates every missing parent level; an existing file is not recreated but is
        // truncated and overwritten by the stream.
        val f = File(path, name)
        if (!f.parentFile.exists()) {
            f.parentFile.mkdirs()
        }
        if (!f.exists()) {
            f.createNewFile()
        }
        val fileOutputStream = FileOutputStream(f)
        // Writes PNG whatever extension the file name has.
        bitmap.compress(
            Bitmap.CompressFormat.PNG, 100, fileOutputStream
        )
        fileOutputStream.close()
        FileUtil.updateSystemLibFile(f.absolutePath)
    }

    /**
     * 保存bitmap到指定路径，路径不存在则自动创建
     *
     * @param path 保存路径
     * @param bitmap  保存的对象
     * @throws IOException
     */
    @JvmStatic
    @Throws(IOException::class)
    fun save(path: String?, bitmap: Bitmap) {
        val f = File(path)
        if (!f.parentFile.exists()) {
            f.parentFile.mkdirs()
        }
        if (!f.exists()) {
            f.createNewFile()
        }
        val fileOutputStream = FileOutputStream(f)
        // This overload writes JPEG at quality 100, so any transparency is lost, whatever
        // extension path has.
        bitmap.compress(
            Bitmap.CompressFormat.JPEG, 100, fileOutputStream
        )
        fileOutputStream.close()
        FileUtil.updateSystemLibFile(f.absolutePath)
    }

    /**
     * 读取指定路径的Bitmap，
     *
     * @param path
     * @param name
     * @return
     */
    @Throws(IOException::class)
    fun getBitmap(path: String?, name: String?): Bitmap {
        val opts = BitmapFactory.Options()
        val file = File(path, name)
        // Integer division makes this true only from 2 MB: a 1.9 MB file gives 1 and decodes at
        // full size, a 2.1 MB file gives 2 and inSampleSize 2 halves both sides, e.g. 4000×3000
        // becomes 2000×1500.
        if (file.exists() && file.length() / MB > 1) {
            opts.inSampleSize = 2
        }
        // Unlike the one-argument overload, a failed decode throws instead of returning null.
        return BitmapFactory.decodeFile(file.absolutePath, opts)
            ?: throw IOException("Cannot decode " + file.absolutePath)
    }

    /**
     * 读取指定路径的Bitmap，
     *
     * @param path
     * @return
     */
    fun getBitmap(path: String?): Bitmap? {
        // Any exception is printed and turned into null, and decodeFile also returns null for a
        // missing or undecodable file, so callers must handle null.
        try {
            val opts = BitmapFactory.Options()
            val file = File(path)
            if (file.exists() && file.length() / MB > 1) {
                opts.inSampleSize = 2
            }
            return BitmapFactory.decodeFile(path, opts)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /***
     * 图片的缩放方法
     *
     * @param bm ：源图片资源
     * @param newWidth ：缩放后宽度
     * @param newHeight ：缩放后高度
     * @return
     */
    fun zoomImage(bm: Bitmap, newWidth: Double,
                  newHeight: Double): Bitmap {
        // 获取这个图片的宽和高
        val width = bm.width.toFloat()
        val height = bm.height.toFloat()
        // 创建操作图片用的matrix对象
        val matrix = Matrix()
        // 计算宽高缩放率
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight)
        // The whole source is passed with the matrix and filtering on, so the output size comes
        // from the scale, not from these width and height arguments.
        val bitmap = Bitmap.createBitmap(bm, 0, 0, width.toInt(), height.toInt(), matrix,
            true)
        return bitmap
    }

    /**
     * 以第一个图片为主图，合并两个不同的bitmap
     * @param backBitmap  被合并的主图
     * @param frontBitmap   被合并的副图
     *
     */
    @JvmStatic
    fun mergeBitmap(backBitmap: Bitmap?, frontBitmap: Bitmap?): Bitmap? {
        // Either image missing or recycled logs both and returns null.
        if (backBitmap == null || backBitmap.isRecycled || frontBitmap == null
            || frontBitmap.isRecycled
        ) {
            Log.e(Debug.TAG, "backBitmap="+backBitmap +";frontBitmap="+frontBitmap)
            return null
        }
        // A mutable ARGB_8888 copy is drawn on, so backBitmap itself is left unchanged.
        var bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)
        val baseRect = Rect(0, 0, backBitmap.width, backBitmap.height)
        val frontRect = Rect(0, 0, frontBitmap.width, frontBitmap.height)
        // Mapping frontRect to baseRect stretches the whole front image over the whole back image;
        // e.g. a 50×50 front on a 100×200 back is scaled to 100×200.
        canvas.drawBitmap(frontBitmap, frontRect, baseRect, null)
        return bitmap
    }
    /**
     * 在 Bitmap 上绘制带背景的文本。
     *
     * @param bitmap 原始 Bitmap
     * @param text 要绘制的文本
     * @param textColor 文本颜色
     * @param backgroundColor 背景色
     * @param textSize 文本大小
     * @return 绘制文本后的 Bitmap
     */
    @JvmStatic
    fun drawTextWithBackground(
        bitmap: Bitmap?,
        text: String?,
        textColor: Int,
        backgroundColor: Int,
        textSize: Int
    ): Bitmap? {
        // A null bitmap or empty text returns the input unchanged; otherwise the canvas draws into
        // bitmap itself, which must be mutable, and the same instance is returned.
        if (bitmap == null || text.isNullOrEmpty()) return bitmap

        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        paint.color = textColor
        paint.textSize = textSize.toFloat()

        val fontMetrics = paint.getFontMetrics()
        val textHeight = fontMetrics.bottom - fontMetrics.top
        val textWidth = paint.measureText(text)

        val descent = fontMetrics.descent
        val ascent = fontMetrics.ascent

        // The label box is centred horizontally and at one third of the height; e.g. a 600×300
        // bitmap centres it at (300, 100).
        val x = bitmap.width / 2
        val y = bitmap.height / 3

        val mPaint = Paint()
        mPaint.color = backgroundColor
        mPaint.style = Paint.Style.FILL

        val canvas = Canvas(bitmap)

        // 计算文本的边界框
        val left = x - textWidth /2
        val top = y - (textHeight / 2)
        val right = x + textWidth / 2
        val bottom = y + (textHeight / 2)
        val rectBg = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
        canvas.drawRect(rectBg, mPaint)

        // 绘制文本
        // 获取Rect矩形框的Y坐标和所占高度
        val baseY = rectBg.centerY() - fontMetrics.top/2 - fontMetrics.bottom/2
        // Drawing from left aligns the start of the text with the left edge of the background box.
        canvas.drawText(text, left, baseY, paint)

        return bitmap
    }

    /**
     * Places the three images left to right along the top edge; e.g. widths 100, 50, 30 and
     * heights 40, 60, 20 give a 180×60 result with x offsets 0, 100 and 150, and uncovered areas
     * stay transparent.
     */
    @JvmStatic
    fun combineBitmapsHorizontally(bitmap1: Bitmap, bitmap2: Bitmap, bitmap3: Bitmap): Bitmap {
        val width1 = bitmap1.width
        val height1 = bitmap1.height

        val width2 = bitmap2.width
        val height2 = bitmap2.height

        val width3 = bitmap3.width
        val height3 = bitmap3.height

        val combinedWidth = width1 + width2 + width3
        val combinedHeight = maxOf(height1, height2, height3)

        val combinedBitmap = Bitmap.createBitmap(combinedWidth, combinedHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(combinedBitmap)
        canvas.drawBitmap(bitmap1, 0f, 0f, null)
        canvas.drawBitmap(bitmap2, width1.toFloat(), 0f, null)
        canvas.drawBitmap(bitmap3, (width1 + width2).toFloat(), 0f, null)

        return combinedBitmap
    }

    /**
     * Gives combineBitmapsHorizontally the tallest height; with three elements the list is never
     * empty, so the 0 fallback is not reached.
     */
    private fun maxOf(a: Int, b: Int, c: Int): Int {
        val list = listOf(a, b, c)
        return list.maxOrNull() ?: 0
    }

    /**
     * 在Bitmap上画两个PointOfInterest的装饰圆形
     * @param width 宽度
     * @param height 高度
     * @param poi1X X的位置
     * @param poi1Y Y的位置
     * @param poi2X X的位置
     * @param poi2Y Y的位置
     * @param radius 装饰圆形的半径
     * @param color 装饰圆形的颜色
     * @return Bitmap
     */
    @JvmStatic
    fun createBitmapWithCircles(width: Int, height: Int,
                                poi1X: Float, poi1Y: Float, poi2X: Float, poi2Y: Float, radius: Float, color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Clearing to transparent leaves everything outside the rings see-through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        // Draws rings, not discs: the stroke is half the radius and straddles the circle, so
        // radius 20 gives a 10-pixel ring from 15 to 25 pixels from each centre, and parts past
        // the bitmap edge are clipped.
        paint.strokeWidth = radius / 2.0f
        paint.color = color

        canvas.drawCircle(poi1X, poi1Y, radius, paint)
        canvas.drawCircle(poi2X, poi2Y, radius, paint)

        return bitmap
    }
}
