/*
 * Builds lists of red text overlay entries (TxtBean) for video playback and hands each finished
 * list to OsdObjUtil.setTxtBeanToWatermark. The content comes from recording task info via
 * ProjectInfoUtil, from caller-supplied distance, speed, GPS, slope and title values, or from live
 * OsdEngin values. Each of the four companion functions builds a fresh list per call, and the
 * class keeps no state between calls. Positions are fractional x and y values: top rows stack down
 * from 0.05 in 0.05 steps using a running dy cursor, and bottom rows sit between about 0.88 and
 * 0.985. Three of the functions also add a centred inactive notice when AppEngin.DEV_IS_REGISTER
 * is false; showCustomData does not.
 */
package com.alratia.robot.utils.camera

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import com.alratia.R
import com.alratia.cameralibrary.OsdTextInfo
import com.alratia.cameralibrary.OsdType
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.AppEngin
import com.alratia.robot.common.OsdEngin
import com.alratia.robot.model.RecordTaskInfo
import com.alratia.robot.utils.NumberUtil
import com.alratia.robot.utils.ProjectInfoUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.cameraOsdUtil.OsdObjUtil
import java.util.ConcurrentModificationException
import java.util.Vector
import org.jalrinix.overlay.bean.TxtBean

/**
 * 播放器视频叠加 OSD 工具类
 * 用于在视频播放时叠加显示各种信息（距离、速度等）
 */
class PlayerOvlayOsdUtil {

    /**
     * The companion holds only functions and no fields, so callers use the class without an
     * instance.
     */
    companion object {

        /**
         * 显示所有头部 OSD
         * @param context 上下文
         * @param recordTaskInfo 录像任务信息
         */
        fun overlayShowAllHeadOsd(
            context: Context,
            recordTaskInfo: RecordTaskInfo?
        ) {
            // A null or empty result draws nothing and leaves the current watermark untouched,
            // because the method returns before calling OsdObjUtil.
            val headStr = ProjectInfoUtil.getZmRowDataFromRecordTask(context, recordTaskInfo, true)

            if (headStr == null || headStr.size == 0) {
                return
            }

            val txtBOJS = ArrayList<TxtBean>()
            // Each head string gets its own row, so three strings land at y 0.05, 0.10 and 0.15.
            var dy = 0.05f
            for (str in headStr) {
                txtBOJS.add(TxtBean(str, Color.RED, 28, 0.01, dy.toDouble()))
                dy += 0.05f
            }
            // The notice uses fixed coordinates 0.3 and 0.5, so its place in the list does not
            // change where it appears.
            if (!AppEngin.DEV_IS_REGISTER) {
                txtBOJS.add(
                    TxtBean(
                        BaseApplication.context().getString(R.string.main_inactive),
                        Color.RED,
                        28,
                        0.3,
                        0.5
                    )
                )
            }
            OsdObjUtil.setTxtBeanToWatermark(txtBOJS)
        }

        /**
         * 显示正常 OSD
         * @param context 上下文
         * @param mDistanceStr 距离字符串
         * @param mDisatancSpeed 速度
         * @param mLatitude 纬度
         * @param mLontitude 经度
         * @param mRecordTaskInfo 录像任务信息
         * @param mTitle1 标题1
         * @param mTitle2 标题2
         * @param mTitle3 标题3
         * @param mTitle4 标题4
         * @param poseSlope 坡度/JJ值
         */
        fun overlayShowNormalOsd(
            context: Context,
            mDistanceStr: String?,
            mDisatancSpeed: Float,
            mLatitude: Double,
            mLontitude: Double,
            mRecordTaskInfo: RecordTaskInfo?,
            mTitle1: String?,
            mTitle2: String?,
            mTitle3: String?,
            mTitle4: String?,
            poseSlope: Float
        ) {
            // One dy cursor is shared by all top sections below, so each non-empty section pushes
            // the later ones down by 0.05.
            var dy = 0.05f
            val strBottom =
                ProjectInfoUtil.getBottomStr(
                    context, mDistanceStr, mDisatancSpeed,
                    mLatitude, mLontitude, poseSlope
                )

            val headStr2boottom = ProjectInfoUtil.getNormalShowInfoBoottom2(context, mRecordTaskInfo, false)

            val headStr1boottom = ProjectInfoUtil.getNormalShowInfoBoottom1(context, mRecordTaskInfo)

            val headStr1 = ProjectInfoUtil.getNormalShowInfoUp(context, mRecordTaskInfo)

            val headStr2 = ProjectInfoUtil.getNormalShowInfoUp2(context, mRecordTaskInfo)

            val headStr3 = ProjectInfoUtil.getNormalShowInfoUp3(context, mRecordTaskInfo, true)

            val txtBOJS = ArrayList<TxtBean>()

            // Every entry of headStr1 is added at the same x and y, and dy advances only once
            // after the loop.
            if (headStr1 != null && headStr1.size > 0) {
                for (str in headStr1) {
                    txtBOJS.add(TxtBean(str, Color.RED, 28, 0.01, dy.toDouble()))
                }
                dy += 0.05f
            }

            if (headStr2 != null && headStr2.size > 0) {

                // Entries step 0.5 to the right, so two entries sit at x 0.01 and 0.51 on one row,
                // and a third would start at 1.01.
                var dx = 0.01f
                for (str in headStr2) {
                    txtBOJS.add(
                        TxtBean(
                            str, Color.RED, 28, dx.toDouble(),
                            dy.toDouble()
                        )
                    )
                    dx += 0.5f

                }
                dy += 0.05f
            }

            if (headStr3 != null && headStr3.size > 0) {
                var dx = 0.01f
                for (str in headStr3) {
                    txtBOJS.add(
                        TxtBean(
                            str, Color.RED, 28, dx.toDouble(),
                            dy.toDouble()
                        )
                    )
                    dx += 0.5f
                }
                dy += 0.05f
            }

            // Empty titles are skipped without using a row, so later titles move up to fill the
            // gap.
            if (mTitle1 != null && !TextUtils.isEmpty(mTitle1)) {
                txtBOJS.add(TxtBean(mTitle1, Color.RED, 28, 0.01, dy.toDouble()))
                dy += 0.05f
            }

            if (mTitle2 != null && !TextUtils.isEmpty(mTitle2)) {
                txtBOJS.add(TxtBean(mTitle2, Color.RED, 28, 0.01, dy.toDouble()))
                dy += 0.05f
            }

            if (mTitle3 != null && !TextUtils.isEmpty(mTitle3)) {
                txtBOJS.add(TxtBean(mTitle3, Color.RED, 28, 0.01, dy.toDouble()))
                dy += 0.05f
            }

            if (mTitle4 != null && !TextUtils.isEmpty(mTitle4)) {
                // dy is not advanced here because nothing else below uses the top cursor.
                txtBOJS.add(TxtBean(mTitle4, Color.RED, 28, 0.01, dy.toDouble()))
            }

            // The bottom block starts at 0.93 and is filled independently of the top cursor.
            var dyBoottom = 0.93f
            if (headStr2boottom != null && headStr2boottom.size > 0) {
                // The row is split evenly by the number of entries; with four entries xs is 0.25,
                // giving x 0.01, 0.26, 0.51 and 0.76.
                val xs = 1.0f / headStr2boottom.size
                var dxbottom = 0.01f
                for (str in headStr2boottom) {
                    txtBOJS.add(
                        TxtBean(
                            str, Color.RED, 28, dxbottom.toDouble(),
                            dyBoottom.toDouble()
                        )
                    )
                    dxbottom += xs
                }
                // When the split row is present, the next block starts one step higher at 0.88. If
                // it is absent, that block starts at 0.93.
                dyBoottom = 0.88f
            }

            if (headStr1boottom != null && headStr1boottom.size > 0) {
                // These lines stack upward, 0.88, 0.83, 0.78 and so on, with each entry at the
                // left margin.
                for (str in headStr1boottom) {

                    txtBOJS.add(
                        TxtBean(
                            str, Color.RED, 28, 0.01,
                            dyBoottom.toDouble()
                        )
                    )
                    dyBoottom -= 0.05f
                }
            }

            // The "<TIME>" token is added only when nothing else was collected or no task is
            // given, and it sits at x 0.75 on the bottom line.
            if (txtBOJS.size == 0 || mRecordTaskInfo == null) {
                txtBOJS.add(
                    TxtBean(
                        "<TIME>", Color.RED, 28, 0.75, 0.98
                    )
                )
            }
            // The bottom status string from getBottomStr is always added at y 0.98, even when
            // every other list is empty.
            txtBOJS.add(TxtBean(strBottom, Color.RED, 28, 0.01, 0.98))
            if (!AppEngin.DEV_IS_REGISTER) {
                txtBOJS.add(
                    TxtBean(
                        BaseApplication.context().getString(R.string.main_inactive),
                        Color.RED,
                        28,
                        0.3,
                        0.5
                    )
                )
            }

            OsdObjUtil.setTxtBeanToWatermark(txtBOJS)
        }

        /**
         * 展示自定义数据
         * @param listData OSD文本信息列表
         */
        fun showCustomData(listData: Vector<OsdTextInfo>?) {
            // Only ConcurrentModificationException is caught, so any other exception still
            // propagates. When it is caught, the watermark is not updated for this call.
            try {
                val txtBOJS = ArrayList<TxtBean>()
                listData?.forEach {
                    // Items with showState 0 are left out of the overlay.
                    if (it.showState == 0) {
                        return@forEach
                    }
                    // Stored coordinates are divided by 1000, so an osdX of 500 becomes x 0.5.
                    val x = it.osdX / 1000f
                    val y = it.osdY / 1000f
                    val size = (it.textSize / 10)
                    var value: String = it.textTitle + it.textContent
                    // Time items keep their title and content and get the "<TIMER>" prefix. The
                    // other types replace the text with live OsdEngin values.
                    if (it.osdType == OsdType.Time) {
                        value = "<TIMER>" + value
                    } else {
                        when (it?.osdType) {
                            OsdType.Distance -> {
                                value = it.textTitle + OsdEngin.cableDistance + "m"
                            }
                            OsdType.Speed -> {
                                value = (it.textTitle +
                                        NumberUtil.getDecimalDit(
                                            OsdEngin.crawlerSpeed, 100
                                        )
                                        ) + "m/s"
                            }
                            OsdType.Gps -> {
                                // -1.0 on either coordinate is treated as no fix, and the item
                                // then keeps its stored title and content text.
                                if (OsdEngin.latitude != -1.0 && OsdEngin.longitude != -1.0) {
                                    value =
                                        it.textTitle + OsdEngin.latitude + "," + OsdEngin.longitude
                                }
                            }
                            OsdType.Slope -> {
                                value = it.textTitle +
                                        NumberUtil.getDecimalDit(
                                            OsdEngin.poseSlope, 100000
                                        )
                            }

                            OsdType.PipeId -> {
                                // The value is truncated to an integer, so a cableDistance of 25
                                // with a pipeLength of 10 gives 2.5 → 2 and the text title + "J2".
                                val no =
                                    (OsdEngin.cableDistance / OsdEngin.pipeLength).toInt()
                                value = it.textTitle + "J" + no
                            }
                            else -> {}
                        }
                    }
                    // Each item uses its own scaled size and position rather than the fixed size
                    // 28 that the other functions use.
                    txtBOJS.add(
                        TxtBean(
                            value,
                            Color.RED,
                            size,
                            x.toDouble(),
                            y.toDouble()
                        )
                    )
                }
                OsdObjUtil.setTxtBeanToWatermark(txtBOJS)
            } catch (e: ConcurrentModificationException) {
                e.printStackTrace()
                Log.e("PlayerOvlayOsdUtil", "showCustomData: $e")
            }
        }

        /**
         * 显示 Aj 相机 OSD
         * @param headList 头部信息列表
         * @param isNormal 是否为普通模式
         * @param mDistanceStr 距离字符串
         * @param mDisatancSpeed 速度
         * @param mLatitude 纬度
         * @param mLontitude 经度
         * @param mTitle1 标题1
         * @param mTitle2 标题2
         * @param mTitle3 标题3
         * @param mTitle4 标题4
         * @param poseSlope 坡度/JJ值
         */
        fun showAjCameraOsd(
            context: BaseApplication?,
            headList: Vector<String>?,
            isNormal: Boolean,
            mDistanceStr: String?,
            mDisatancSpeed: Float,
            mLatitude: Double,
            mLontitude: Double,
            mTitle1: String?,
            mTitle2: String?,
            mTitle3: String?,
            mTitle4: String?,
            poseSlope: Float
        ) {
            var dy = 0.05f
            val txtBOJS = ArrayList<TxtBean>()
            // A null headList adds no rows, and dy stays at 0.05 for the titles.
            headList?.also {
                it.forEach {
                    txtBOJS.add(
                        TxtBean(
                            it,
                            Color.RED,
                            28,
                            0.01,
                            dy.toDouble()
                        )
                    )
                    dy += 0.05f
                }
            }

            if (!AppEngin.DEV_IS_REGISTER) {
                txtBOJS.add(
                    TxtBean(
                        BaseApplication.context().getString(R.string.main_inactive),
                        Color.RED,
                        28,
                        0.3,
                        0.5
                    )
                )
            }

            // TextUtils.isEmpty returns true for null, so null titles are skipped here without a
            // separate null check.
            if (!TextUtils.isEmpty(mTitle1)) {
                txtBOJS.add(TxtBean(mTitle1, Color.RED, 28, 0.01, dy.toDouble()))
                dy += 0.05f
            }

            if (!TextUtils.isEmpty(mTitle2)) {
                txtBOJS.add(TxtBean(mTitle2, Color.RED, 28, 0.01, dy.toDouble()))
                dy += 0.05f
            }

            if (!TextUtils.isEmpty(mTitle3)) {
                txtBOJS.add(TxtBean(mTitle3, Color.RED, 28, 0.01, dy.toDouble()))
                dy += 0.05f
            }

            if (!TextUtils.isEmpty(mTitle4)) {
                txtBOJS.add(TxtBean(mTitle4, Color.RED, 28, 0.01, dy.toDouble()))
            }
            // Only isNormal adds the bottom line, at y 0.985, which is slightly lower than the
            // 0.98 used in overlayShowNormalOsd.
            if (isNormal) {
                val strBottom =
                    ProjectInfoUtil.getBottomStr(
                        context, mDistanceStr, mDisatancSpeed,
                        mLatitude, mLontitude, poseSlope
                    )
                txtBOJS.add(TxtBean(strBottom, Color.RED, 28, 0.01, 0.985))
                // Here the "<TIME>" token depends on a stored preference, not on whether the list
                // is empty or a task exists as in overlayShowNormalOsd.
                if (SharePreferenceUtils.getIsVideoShowTime()) {
                    txtBOJS.add(
                        TxtBean(
                            "<TIME>", Color.RED, 28, 0.75, 0.985
                        )
                    )
                }
            }
            // The list is handed over even if it is empty, unlike overlayShowAllHeadOsd, which
            // returns early on empty input.
            OsdObjUtil.setTxtBeanToWatermark(txtBOJS)
        }
    }
}
