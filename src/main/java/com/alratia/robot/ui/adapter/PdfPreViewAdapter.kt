/*
 * Shows each page of an open PdfRenderer as a zoomable image in a list. Binding a row renders that
 * page into a fresh white bitmap. It also installs a touch listener that first passes events to
 * the photo view's attacher, then decides on each move whether the containers above may take the
 * gesture. A single-finger vertical drag is handed up only when the page is at minimum zoom or its
 * edge in the drag direction is already on screen.
 */
package com.alratia.robot.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.view.MotionEvent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.alratia.R
import com.alratia.databinding.ItemPdfPageVerticalBinding
import kotlin.math.abs

/**
 * Item data are the page indices from zero to pageCount minus one, so a position equals the page
 * it shows.
 */
class PdfPreViewAdapter(val pdfReader: PdfRenderer) :
    BaseDataBoundAdapter<ItemPdfPageVerticalBinding, Int>((0 until pdfReader.pageCount).toMutableList()) {

    @SuppressLint("ClickableViewAccessibility")
    override fun bindItem(holder: DataBoundViewHolder<ItemPdfPageVerticalBinding>, position: Int) {


        // The variables below belong to this bind call and are captured by the listener, so each
        // rebind installs a new listener with fresh values.
        var photoView = holder.binding.photoView
        // 在 ACTION_DOWN 事件中记录起始位置
        var startX: Float = 0f
        var startY: Float = 0f
        var hasMultipleTouches = false // 是否检测到多点触控
        photoView.setOnTouchListener { view, event ->
            val result = photoView.attacher.onTouch(view, event)

            var disallowIntercept = true
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.getX()
                    startY = event.getY()
                    hasMultipleTouches = false // 重置多点触控标志
                }

                // A second finger marks the whole gesture as multi-touch until the next
                // ACTION_DOWN, so a pinch is never handed to the parent.
                MotionEvent.ACTION_POINTER_DOWN -> {
                    hasMultipleTouches = true // 记录多点触控
                }

                MotionEvent.ACTION_CANCEL -> {
                    // 可选处理取消事件
                    view.parent.requestDisallowInterceptTouchEvent(false) // 恢复默认行为
                }

                MotionEvent.ACTION_UP -> {
                    view.parent.requestDisallowInterceptTouchEvent(false) // 恢复默认行为
                }

                MotionEvent.ACTION_MOVE -> {
                    val dy = event.getY() - startY // 垂直方向的滑动距离
                    val dx = event.getX() - startX // 水平方向的滑动距离

                    val currentScale = photoView.scale
                    //图片是否在顶部（或是否可以完全显示）
                    val rect = photoView.getDisplayRect()
                    // At minimum scale this is always true; otherwise, dragging down (dy > 0) with
                    // rect.top at 0 or more means the page top is visible, and dragging up needs
                    // the page bottom within the view height.
                    val isPicAtTop = currentScale <= photoView.minimumScale + 0.01f  //防止 浮点数 比较
                            || (rect != null && ((dy > 0 && rect.top >= 0)
                            || (dy < 0 && rect.bottom <= photoView.getHeight())))
                    // Example: moving from (50,100) to (70,160) gives dx 20 and dy 60; with one
                    // finger and the page at its edge, the parent may intercept and
                    // disallowIntercept becomes false.
                    val shouldInterceptTouch = (!hasMultipleTouches
                            && event.getPointerCount() == 1
                            && abs(dy)>abs(dx)
                            && isPicAtTop)
                    disallowIntercept = !shouldInterceptTouch
                    // 根据条件决定是否拦截事件
                    view.parent.requestDisallowInterceptTouchEvent(disallowIntercept)
                }
            }

            // 向上查找父级的 ViewPager，递归父容器并阻止其事件拦截
            //判断 parentViewPager 是否为 null，如果找到了 ViewPager2，则不为 null
            if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                // For every event except ACTION_UP, the parent of the nearest ViewPager2 ancestor
                // is asked not to intercept, whatever was decided above.
                val parentViewPager = findParentViewPager(view)
                parentViewPager?.parent?.requestDisallowInterceptTouchEvent(true)
            }
            result
        }

        var pageIndex=position
        // 从 PdfRenderer 加载指定页的 PDF 图像
        var currentPage: PdfRenderer.Page? = null
        // The bitmap takes the page's own width and height, and is filled white so transparent
        // page areas show white.
        var bitmap: Bitmap? = null

        // PdfRenderer allows only one open page at a time, so the finally block must close this
        // page before another row opens its own.
        try {
            // The position is used directly as the page index; an index outside the document lands
            // in the catch block.
            currentPage = pdfReader.openPage(pageIndex)
            // 创建一个空白位图
            bitmap = Bitmap.createBitmap(
                currentPage.width,
                currentPage.height,
                Bitmap.Config.ARGB_8888
            )
            // 将背景设置为白色
            bitmap.eraseColor(Color.WHITE)

            // 渲染 PDF 页到位图
            currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

            // 在主线程中更新 UI
            holder.binding.photoView.setImageBitmap(bitmap)
        } catch (e: Exception) {
            // 处理异常，例如回收 bitmap 或设置 null
            bitmap?.recycle()
            // Clearing the image keeps a reused row from showing another page after a failure.
            holder.binding.photoView.setImageBitmap(null)
        } finally {
            // 确保关闭 PDF 页以释放资源，关闭时的异常被忽略
            runCatching { currentPage?.close() }
        }
    }

    // 辅助方法：向上查找 ViewPager2
    private fun findParentViewPager(view: View?): ViewPager2? {
        // Walks the ViewParent chain upward and returns the nearest ViewPager2, or null when the
        // view is null or has no such ancestor.
        var parent = view?.parent
        while (parent != null) {
            if (parent is ViewPager2) {
                return parent // 找到了 ViewPager2
            }
            parent = parent.parent
        }
        return null // 未找到
    }

    override fun getItemLayoutId(position: Int) = R.layout.item_pdf_page_vertical

}
