/*
 * Animates ViewPager2 pages as stacked vertical layers: the page's Int tag, or its first child's
 * tag, selects how swipe position sets translationY, alpha and elevation. Layer 0 is shown only
 * from -1 to 0, layer 2 only from 0 to 1, and layer 1 always slides vertically in step with the
 * swipe. Elevations 3, 1 and 0 keep layer 0 above 1 above 2 while they overlap.
 */
package com.alratia.robot.ui.helper

import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

class DrawerTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // Read on every call, so a page not yet laid out has height 0 and gets no offset.
        val height = page.height.toFloat()
        // 获取页面绑定的层级 Tag
        val tagValue = page.tag as? Int

        // 根 View 没有 Tag 时，取第一个子 View 的 Tag；仍取不到则不处理
        val finalTag = tagValue ?: (page as? ViewGroup)?.getChildAt(0)?.tag as? Int ?: return

        // A tag other than 0, 1 or 2 leaves the page unchanged.
        when (finalTag) {
            0 -> { // === 最上面那一层 (正常通过) ===
                when {
                    position < -1 -> {
                        // 滑出屏幕左侧
                        page.translationY = -height
                        page.alpha = 0f
                    }
                    position <= 0 -> {
                        // 正在向左滑走 (我们要看它)
                        page.translationY = 0f
                        page.alpha = 1f
                        page.elevation = 3f
                    }
                    else -> {
                        // 正在向右滑来
                        page.translationY = -height
                        page.alpha = 0f
                    }
                }
            }

            1 -> { // === 中间那一层 (跟随动画) ===
                // At position 0.5 the page moves up half its height, and at -0.5 it moves down
                // half its height.
                page.translationY = -position * height
                page.alpha = 1f
                page.elevation = 1f // 比上层低一点
            }

            2 -> { // === 最下面那一层 (垫底背景) ===
                when {
                    position > 1 -> {
                        // 滑出屏幕右侧
                        page.translationY = height
                        page.alpha = 0f
                    }
                    position >= 0 -> {
                        // 正在向右滑来 (作为背景)
                        page.translationY = 0f
                        page.alpha = 1f
                        page.elevation = 0f
                    }
                    else -> {
                        // 正在向左滑走 (被上面遮挡)
                        page.translationY = height
                        page.alpha = 0f
                    }
                }
            }
        }
    }
}
