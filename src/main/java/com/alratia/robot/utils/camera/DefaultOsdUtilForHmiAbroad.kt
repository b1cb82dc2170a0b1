/*
 * Builds text watermark overlays for camera video and passes them as a ConcurrentLinkedQueue of
 * WatermarkOsdInfo to LayerBitmapHelper.getInstance().addOsdTest. showAllHeadOsd stacks the
 * default record-task lines down the left side. encodeShowNormalOsd collects EncodeSimpleOsdInfo
 * rows: a right column of distance, speed, location and slope, and a left column of project info
 * and titles. It also adds an optional time token and an unregistered notice, then turns the
 * fractional positions into whole numbers. Both methods hold no state and send every row with the
 * same style arguments.
 */
package com.alratia.robot.utils.camera

import android.content.Context
import android.text.TextUtils

import com.alratia.R
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.AppEngin
import com.alratia.robot.model.EncodeSimpleOsdInfo
import com.alratia.robot.model.RecordTaskInfo
import com.alratia.robot.utils.NumberUtil
import com.alratia.robot.utils.ProjectInfoUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.watermark.LayerBitmapHelper
import com.alratia.robot.utils.watermark.WatermarkOsdInfo

import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue

class DefaultOsdUtilForHmiAbroad {

    companion object {

        /**
         * When the list is null or empty, nothing is added, but addOsdTest is still called with an
         * empty queue. Each entry has its newlines replaced by spaces, and a null entry becomes
         * "".
         */
        fun showAllHeadOsd(context: Context, recordTaskInfo: RecordTaskInfo?) {
            val recordTaskInfoList =
                ProjectInfoUtil.getDefaultDataFromRecordTask(context, recordTaskInfo, true)

            val osdList = ConcurrentLinkedQueue<WatermarkOsdInfo>()
            if (recordTaskInfoList != null && recordTaskInfoList.size > 0) {
                // Rows start at 0.15 and move down 0.03 each, so after the times-100 integer
                // conversion the first rows sit near 15, 18 and 21, all at x 10.
                var yPos = 0.15f
                recordTaskInfoList.forEach {
                    osdList.add(
                        WatermarkOsdInfo(
                            if (it?.contains("\n") == true) it.replace("\n", " ") else it ?: "",
                            10,
                            (yPos * 100).toInt(),
                            3F,
                            1F,
                            "#ffffff",
                            "",
                            "#000000",
                            ""
                        )
                    )
                    yPos += 0.03F
                }
            }

            LayerBitmapHelper.getInstance().addOsdTest(osdList)
        }

        /**
         * Right-column rows use x 0.75 and left-column rows use x 0.1. Each column tracks its next
         * row in nextY, and the right column's value is discarded when the left column restarts at
         * 0.15.
         */
        fun encodeShowNormalOsd(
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
            isRecord: Boolean,
            poseSlope: Float,
        ) {
            var nextY = 0.005f
            val list: MutableList<EncodeSimpleOsdInfo> = ArrayList<EncodeSimpleOsdInfo>()
            // The distance row is always added at the top right, with an empty message when
            // mDistanceStr is null or empty, because TextUtils.isEmpty covers both.
            list.add(
                EncodeSimpleOsdInfo(
                    msg = if (TextUtils.isEmpty(mDistanceStr) || mDistanceStr == "") "" else context.getString(
                        R.string.distance_e
                    ) + mDistanceStr + "M",
                    xPos = 0.75f,
                    yPos = nextY
                )
            )

            // The builder starts with a space, so the speed text gets the same leading space as
            // the location and slope rows.
            val sb: StringBuilder = StringBuilder(" ")
            // Speed always sits at 0.035 when shown. With speed on, location lands at 0.065 and
            // slope at 0.095. With speed off, they move up to 0.035 and 0.065.
            if (SharePreferenceUtils.getIsShowCrawlerSpeed()) {
                val str: String = sb.append(context.getString(R.string.crawlerSpeed))
                    .append(NumberUtil.getDecimalDit(mDisatancSpeed, 100))
                    .append("M/S").toString()
                list.add(EncodeSimpleOsdInfo(str, 0.75f, 0.035f))
                nextY = 0.065f
            } else {
                nextY = 0.035f
            }
            // A zero latitude or longitude, or the -1 that marks GPS off, hides the location line.
            if (mLatitude != 0.0 && mLontitude != 0.0 && mLatitude != -1.0 && mLontitude != -1.0) {
                val sb =
                    " " + context.getString(R.string.location_e) + mLontitude + "," + mLatitude
                list.add(EncodeSimpleOsdInfo(sb, 0.75f, nextY))
                nextY += 0.03f
            }
            if (SharePreferenceUtils.getIsShowPicthAngle()) {
                val sb = " " + context.getString(R.string.slope) + poseSlope
                list.add(EncodeSimpleOsdInfo(sb, 0.75f, nextY))
            }
            // The variable names don't follow the getters: normalShowInfoUp1 holds
            // getNormalShowInfoBoottom1 and normalShowInfoUp4 holds getNormalShowInfoBoottom2.
            val normalShowInfoUp: List<String>? =
                ProjectInfoUtil.getNormalShowInfoUp(context, mRecordTaskInfo)
            val normalShowInfoUp1: List<String>? =
                ProjectInfoUtil.getNormalShowInfoBoottom1(context, mRecordTaskInfo)
            val normalShowInfoUp3: List<String>? =
                ProjectInfoUtil.getNormalShowInfoUp3(context, mRecordTaskInfo, false)
            val normalShowInfoUp2: List<String>? =
                ProjectInfoUtil.getNormalShowInfoUp2(context, mRecordTaskInfo)
            val normalShowInfoUp4: List<String>? =
                ProjectInfoUtil.getNormalShowInfoBoottom2(context, mRecordTaskInfo, true)

            // The left column restarts here whatever the right column used.
            nextY = 0.15f
            if (normalShowInfoUp != null && normalShowInfoUp.size > 0) {
                // Each up item gets its own row starting at 0.15. The rows after them start one step lower.
                normalShowInfoUp.forEach {
                    list.add(EncodeSimpleOsdInfo(it, 0.1f, nextY))
                    nextY += 0.03f
                }
            }

            // Up2 items are joined with two spaces into a single row, trailing spaces included.
            // The row is dropped when it holds nothing but spaces.
            val sb1 = StringBuilder()
            if (normalShowInfoUp2 != null && normalShowInfoUp2.size > 0) {
                normalShowInfoUp2.forEach {
                    sb1.append(it).append("  ")
                }
                val str1: String = sb1.toString()
                if (!TextUtils.isEmpty(str1.replace(" ", ""))) {
                    list.add(EncodeSimpleOsdInfo(str1, 0.1f, nextY))
                    nextY += 0.03f
                }
            }
            // Boottom2 items get the same one-row join-and-skip treatment, placed just below the
            // Up2 row.
            val sb2 = StringBuilder()
            if (normalShowInfoUp4 != null && normalShowInfoUp4.size > 0) {
                normalShowInfoUp4.forEach {
                    sb2.append(it).append("  ")
                }
                val str1: String = sb2.toString()
                if (!TextUtils.isEmpty(str1.replace(" ", ""))) {
                    list.add(EncodeSimpleOsdInfo(str1, 0.1f, nextY))
                    nextY += 0.03f
                }
            }
            // Boottom1 items followed by Up3 items form one candidate row, which is then
            // length-checked.
            val sb3 = StringBuilder()
            if (normalShowInfoUp1 != null && normalShowInfoUp1.size > 0) {
                normalShowInfoUp1.forEach {
                    sb3.append(it).append("  ")
                }
            }
            if (normalShowInfoUp3 != null && normalShowInfoUp3.size > 0) {
                normalShowInfoUp3.forEach {
                    sb3.append(it).append("  ")
                }
            }
            val str1: String = sb3.toString()
            // toByteArray uses UTF-8 and spaces are stripped first, so 121 ASCII characters
            // trigger the split, and non-ASCII text reaches the limit sooner because each such
            // character counts as several bytes.
            val bytes: ByteArray = str1.replace(" ", "").toByteArray()
            // Too long for one line: the first bottom item goes on its own line, the rest below it
            if (bytes.size > 120) {
                val sb4 = StringBuilder()
                val sb5 = StringBuilder()
                if (normalShowInfoUp1 != null && normalShowInfoUp1.size > 0) {
                    var index = 0
                    normalShowInfoUp1.forEach {
                        if (index == 0) {
                            sb4.append(it).append("  ")
                        } else {
                            sb5.append(it).append("  ")
                        }
                        index++
                    }
                }
                if (normalShowInfoUp3 != null && normalShowInfoUp3.size > 0) {
                    normalShowInfoUp3.forEach {
                        sb5.append(it).append("  ")
                    }
                }
                val str3 = sb4.toString()
                val str4 = sb5.toString()
                // Each half is skipped when blank, so an empty Boottom1 list with a long Up3 gives
                // a single row from sb5.
                if (!TextUtils.isEmpty(str3.replace(" ", ""))) {
                    list.add(EncodeSimpleOsdInfo(str3, 0.1f, nextY))
                    nextY += 0.03f
                }
                if (!TextUtils.isEmpty(str4.replace(" ", ""))) {
                    list.add(EncodeSimpleOsdInfo(str4, 0.1f, nextY))
                    nextY += 0.03f
                }
            } else if (!TextUtils.isEmpty(str1.replace(" ", ""))) {
                list.add(EncodeSimpleOsdInfo(str1, 0.1f, nextY))
                nextY += 0.03f
            }
            // Titles follow in order, one row each, skipping null or empty ones. mTitle4 does not
            // advance nextY because nothing is placed after it in the left column.
            if (mTitle1 != null && !TextUtils.isEmpty(mTitle1)) {
                list.add(EncodeSimpleOsdInfo(mTitle1, 0.1f, nextY))
                nextY += 0.03f
            }
            if (mTitle2 != null && !TextUtils.isEmpty(mTitle2)) {
                list.add(EncodeSimpleOsdInfo(mTitle2, 0.1f, nextY))
                nextY += 0.03f
            }
            if (mTitle3 != null && !TextUtils.isEmpty(mTitle3)) {
                list.add(EncodeSimpleOsdInfo(mTitle3, 0.1f, nextY))
                nextY += 0.03f
            }
            if (mTitle4 != null && !TextUtils.isEmpty(mTitle4)) {
                list.add(EncodeSimpleOsdInfo(mTitle4, 0.1f, nextY))
            }
            // The literal "<TIME>" is placed at a fixed top-left position, independent of nextY.
            if (SharePreferenceUtils.getIsVideoShowTime()) {
                list.add(EncodeSimpleOsdInfo(
                    "<TIME>",
                    0.1f,
                    0.005f
                ))
            }
            // The notice is centred lower on the overlay at 30, 50 after conversion, and its text
            // comes from BaseApplication.context() rather than the passed context.
            if (!AppEngin.DEV_IS_REGISTER) {
                val unRegisterTip: String =
                    BaseApplication.context().getString(R.string.main_inactive)
                list.add(EncodeSimpleOsdInfo(unRegisterTip, 0.3f, 0.5f))
            }

            // Positions are multiplied by 100 and truncated, so 0.75 becomes 75 and 0.1 becomes
            // 10. Messages have their newlines turned into spaces, and a null message becomes "".
            val osdList = ConcurrentLinkedQueue<WatermarkOsdInfo>()
            for (data in list) {
                osdList.add(
                    WatermarkOsdInfo(
                        if (data?.msg?.contains("\n") == true) data.msg.replace("\n", " ") else data?.msg ?: "",
                        ((data?.xPos ?: 0f) * 100).toInt(),
                        ((data?.yPos ?: 0f) * 100).toInt(),
                        3F,
                        1F,
                        "#ffffff",
                        "",
                        "#000000",
                        ""
                    )
                )
            }

            // All rows, including empty-message ones such as a blank distance row, are handed over
            // in one call.
            LayerBitmapHelper.getInstance().addOsdTest(osdList)
        }
    }


}
