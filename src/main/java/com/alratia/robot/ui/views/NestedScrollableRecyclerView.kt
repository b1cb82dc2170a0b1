/*
 * A RecyclerView meant to sit inside another scrolling container, deciding from its own touch
 * stream whether the parent may take over the gesture. On down, it blocks the parent if it can
 * scroll in any direction. Once a move passes the touch slop, it keeps the gesture only while it
 * can still scroll along the dominant axis in the direction of the drag. On up or cancel, it
 * releases the parent. RecyclerView's own interception result is returned unchanged.
 */
package com.alratia.robot.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView

class NestedScrollableRecyclerView: RecyclerView {
    @JvmOverloads constructor(context: Context, attrs: AttributeSet?= null, defStyleAttr:Int = 0): super(context, attrs, defStyleAttr)
    private var initialX = 0f
    private var initialY = 0f
    /**
     * A move must travel more than this many pixels before its direction is judged.
     */
    private var touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleInterceptTouchEvent(e)
        return super.onInterceptTouchEvent(e)
    }

    // 根据滑动方向和自身能否继续滚动，决定是否禁止父容器拦截事件
    private fun handleInterceptTouchEvent(e: MotionEvent) {
        when(e.action) {
            MotionEvent.ACTION_DOWN -> {
                initialX = e.x
                initialY = e.y

                if (canScrollVertically(1) || canScrollVertically(-1) || canScrollHorizontally(1) || canScrollHorizontally(-1)) {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - initialX
                val dy = e.y - initialY

                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    if (Math.abs(dy) > Math.abs(dx)) {
                        // A downward drag (dy > 0) scrolls content toward the top, hence direction
                        // -1; if that direction is exhausted, the parent is allowed to intercept.
                        parent.requestDisallowInterceptTouchEvent(canScrollVertically(if (dy > 0) -1 else 1))
                    } else {
                        parent.requestDisallowInterceptTouchEvent(canScrollHorizontally(if (dx > 0) -1 else 1))
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Interception is allowed again so that the next gesture starts with the parent
                // free.
                parent.requestDisallowInterceptTouchEvent(false)
            }
            else -> Unit
        }
    }
}
