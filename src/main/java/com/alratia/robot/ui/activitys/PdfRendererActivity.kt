/*
 * Displays a PDF file, whose path arrives in the "pdf_path" intent extra, as a horizontally swiped
 * ViewPager2 of zoomable page images. onCreate looks up the views and shows the file name, then
 * openPdf opens a read-only descriptor and a PdfRenderer and installs PdfPageAdapter, whose item
 * count is the page count. Each bind renders one page into a white-filled bitmap shown in a
 * PhotoView, and attaches fling and double-tap handlers that zoom or move the pager. Bitmaps are
 * tracked both on the holder and in mBitmapList, so recycled views and onDestroy free them;
 * onDestroy also closes the renderer and descriptor if they were opened.
 */
package com.alratia.robot.ui.activitys

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.alratia.R
import com.github.chrisbanes.photoview.OnSingleFlingListener
import com.github.chrisbanes.photoview.PhotoView

import java.io.File
import java.io.IOException

class PdfRendererActivity : AppCompatActivity() {
    private lateinit var viewPager: ViewPager2
    private lateinit var tvPageInfo: TextView
    private lateinit var img2btnClickHome: ImageView
    private lateinit var tvFileName: TextView
    /**
     * Both lateinit resources are set only when openPdf succeeds, which is why onDestroy checks
     * isInitialized before closing them.
     */
    private lateinit var pdfRenderer: PdfRenderer
    private lateinit var parcelFileDescriptor: ParcelFileDescriptor
    /**
     * Zero-based; the page label shows it plus one.
     */
    private var currentPageIndex = 0
    /**
     * Stays 0 if no path is passed or opening fails, and getItemCount returns it directly.
     */
    private var totalPages = 0

    // 存储所有生成的 Bitmap 引用，用于后续回收
    private val mBitmapList = mutableListOf<Bitmap>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_renderer)

        initViews()

        // 获取传递的PDF文件路径
        val pdfPath = intent.getStringExtra("pdf_path")
        // With no extra, neither the name nor the PDF is loaded, leaving the pager without an
        // adapter.
        pdfPath?.let {
            val destinationPdfFile = File(pdfPath)
            tvFileName.text = destinationPdfFile.name
        }

        pdfPath?.let {
            openPdf(it)
        }
    }

    private fun initViews() {
        viewPager = findViewById(R.id.viewPager)
        tvPageInfo = findViewById(R.id.tv_page_info)
        img2btnClickHome = findViewById(R.id.img2btnClickHome)
        tvFileName = findViewById(R.id.tvFileName)

        // 设置ViewPager2的方向为水平滚动
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL

        // 监听页面变化
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Fires for user swipes and also for the currentItem changes made by the fling
            // handler, so the label stays in sync either way.
            override fun onPageSelected(position: Int) {
                currentPageIndex = position
                updatePageInfo()
                updateNavigationButtons()
            }
        })
        img2btnClickHome.setOnClickListener {
            finish()
        }
    }

    private fun openPdf(pdfPath: String) {
        try {
            val file = File(pdfPath)
            // The descriptor must remain open while the renderer is used, because pages are
            // rendered lazily in onBindViewHolder; it is closed only in onDestroy.
            parcelFileDescriptor =
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            pdfRenderer = PdfRenderer(parcelFileDescriptor)
            // totalPages is set before the adapter is installed, because getItemCount reads it.
            totalPages = pdfRenderer.pageCount

            // 设置适配器
            setupViewPagerAdapter()
            updatePageInfo()
            updateNavigationButtons()

        } catch (e: Exception) {
            // If opening fails, the adapter is never set, so the pager stays empty and only this
            // toast is shown.
            Toast.makeText(this, "无法打开PDF文件", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    private fun setupViewPagerAdapter() {
        val adapter = PdfPageAdapter()
        viewPager.adapter = adapter
    }

    private fun showPreviousPage() {
        // Moves only when a neighbouring page exists, e.g. from index 0 nothing happens.
        if (currentPageIndex > 0) {
            viewPager.currentItem = currentPageIndex - 1
        }
    }

    private fun showNextPage() {
        // With 5 pages, index 4 is the last, so the call does nothing there.
        if (currentPageIndex < totalPages - 1) {
            viewPager.currentItem = currentPageIndex + 1
        }
    }

    private fun updatePageInfo() {
        // Example: index 0 of 12 pages shows " 1  /  12 ".
        tvPageInfo.text = " ${currentPageIndex + 1}  /  $totalPages "
    }

    private fun updateNavigationButtons() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // 回收所有 PDF 生成的 Bitmap
        mBitmapList.forEach { it.recycle() }

        // PDF 打开失败时这些资源可能尚未初始化
        if (::pdfRenderer.isInitialized) {
            pdfRenderer.close()
        }
        try {
            if (::parcelFileDescriptor.isInitialized) {
                parcelFileDescriptor.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // 配置单个 PhotoView 的缩放、双击、滑动翻页逻辑
    // position 参数用于在滑动到边缘时知道当前是第几页
    private fun setupPhotoViewGesture(photoView: PhotoView, position: Int) {
        // 设置缩放范围：1.0倍(正常) -> 2.0倍(中) -> 5.0倍(大)
        photoView.maximumScale = 5.0f
        photoView.mediumScale = 2.0f
        photoView.minimumScale = 1.0f

        // 监听滑动事件
        photoView.setOnSingleFlingListener(object : OnSingleFlingListener {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                // Without both start and end events no distance can be measured, so PhotoView
                // keeps the fling.
                if (e1 == null || e2 == null) return false
                val diffX = e2.x - e1.x
                val diffY = e2.y - e1.y

                // 只有当 X轴 移动距离明显大于 Y轴时，才认为是用户想翻页
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // 获取当前的缩放比例
                    val scale = photoView.scale

                    // 条件：只有在“没放大”的状态下 (缩放比例 == 最小缩放)，才直接滑动翻页
                    if (scale == photoView.minimumScale) {
                        // Thresholds are 100 pixels in view coordinates; e.g. diffX of -150 on
                        // position 2 of 5 pages moves to position 3, while -80 is ignored.
                        if (diffX < -100 && position < totalPages - 1) {
                            // 向左滑 -> 下一页
                            viewPager.currentItem = position + 1
                            return true
                        } else if (diffX > 100 && position > 0) {
                            // 向右滑 -> 上一页
                            viewPager.currentItem = position - 1
                            return true
                        }
                    } else {
                        // 放大状态下只有图片到达边缘时才允许滑动翻页
                        val rect = photoView.displayRect
                        if (rect != null) {
                            // 条件1：手势向右滑 (diffX > 100)
                            // 条件2：图片的左边缘 (rect.left) 已经贴近屏幕左侧
                            if (diffX > 100 && rect.left >= -10 && position > 0) {
                                viewPager.currentItem = position - 1
                                return true
                            }

                            // 如果是向左滑 (diffX < -100)，判断图片右边缘是否已经贴近屏幕右侧
                            if (diffX < -100 && rect.right <= photoView.width + 10 && position < totalPages - 1) {
                                viewPager.currentItem = position + 1
                                return true
                            }
                            // 其他情况不消费事件，让图片可以自由拖动
                        }
                    }
                }
                // Returning false leaves the fling to PhotoView's own panning.
                return false
            }
        })

        // 监听双击事件
        photoView.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                return false // 不消费单击事件
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                val scale = photoView.scale

                // 逻辑：如果已经放大了，再次双击就恢复到最小；如果没放大，就放大到 mediumScale(2.0倍)
                if (scale > photoView.minimumScale) {
                    photoView.setScale(photoView.minimumScale, true)
                } else {
                    // 以双击点 (x, y) 为中心放大
                    photoView.setScale(photoView.mediumScale, e.x, e.y, true)
                }
                return true // 消费事件
            }

            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                return false
            }
        })
    }

    // ViewPager2 适配器
    inner class PdfPageAdapter : RecyclerView.Adapter<PdfPageAdapter.PdfPageViewHolder>() {

        inner class PdfPageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val photoView: PhotoView = itemView.findViewById(R.id.photoView)
            /**
             * The bitmap currently shown, kept so releaseBitmap can free it when the holder is
             * rebound or recycled.
             */
            var bitmap: Bitmap? = null
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PdfPageViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_pdf_page, parent, false)
            return PdfPageViewHolder(view)
        }

        override fun onBindViewHolder(holder: PdfPageViewHolder, position: Int) {
            try {
                pdfRenderer?.let {
                    // PdfRenderer allows only one page to be open at a time, so the page is closed
                    // within this same bind.
                    val page = it.openPage(position)

                    // Page width and height are in points, so the bitmap is that many pixels;
                    // zooming enlarges these pixels rather than re-rendering.
                    val bitmap = Bitmap.createBitmap(
                        page.width,
                        page.height,
                        Bitmap.Config.ARGB_8888
                    )

                    // 给 Bitmap 涂上白色背景
                    val canvas = Canvas(bitmap)
                    // Render draws only the page content, so without this fill transparent areas
                    // would show whatever is behind the view.
                    val painatble = Paint().apply { color = Color.WHITE }
                    canvas.drawRect(
                        0f,
                        0f,
                        page.width.toFloat(),
                        page.height.toFloat(),
                        painatble
                    )

                    // Null clip and transform render the whole page scaled to fill the bitmap.
                    page.render(
                        bitmap,
                        null,
                        null,
                        PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                    )

                    // A reused holder still carries the previous page's bitmap; freeing it first
                    // keeps only one bitmap per holder.
                    releaseBitmap(holder)
                    holder.photoView.setImageBitmap(bitmap)
                    page.close()

                    // 设置手势逻辑（双击 & 滑动）
                    setupPhotoViewGesture(holder.photoView, position)

                    // 存入回收列表
                    mBitmapList.add(bitmap)
                    holder.bitmap = bitmap
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Called when a page view leaves the pager's cache, freeing its bitmap right away rather
         * than at destroy time.
         */
        override fun onViewRecycled(holder: PdfPageViewHolder) {
            super.onViewRecycled(holder)
            releaseBitmap(holder)
        }

        /**
         * Order matters: detach the bitmap from the PhotoView before recycling so it never draws a
         * recycled bitmap, and drop it from the list so onDestroy skips it.
         */
        private fun releaseBitmap(holder: PdfPageViewHolder) {
            val old = holder.bitmap ?: return
            holder.photoView.setImageBitmap(null)
            mBitmapList.remove(old)
            old.recycle()
            holder.bitmap = null
        }

        override fun getItemCount(): Int = totalPages
    }

}
