/*
 * Builds watermark text for the camera picture and hands it to LayerBitmapHelper's addOsdTest as a
 * ConcurrentLinkedQueue of WatermarkOsdInfo, in one call at the end of each method; the only
 * exception is showCustomData when it receives null. showAllHeadOsd stacks header rows down the
 * left edge. encodeShowNormalOsd lays out a fixed template from ProjectInfoUtil lists, four titles
 * and live readings. showCustomData turns user-placed OsdTextInfo items into entries and fills
 * live values from OsdEngin. The first two methods work out positions as fractions of the frame,
 * store them as whole percentages and turn line breaks into spaces.
 */
package com.alratia.robot.utils.camera

import android.content.Context
import android.text.TextUtils
import com.alratia.R
import com.alratia.cameralibrary.OsdTextInfo
import com.alratia.cameralibrary.OsdType
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.AppEngin
import com.alratia.robot.common.OsdEngin
import com.alratia.robot.model.EncodeSimpleOsdInfo
import com.alratia.robot.model.RecordTaskInfo
import com.alratia.robot.utils.NumberUtil
import com.alratia.robot.utils.ProjectInfoUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.watermark.LayerBitmapHelper
import com.alratia.robot.utils.watermark.WatermarkOsdInfo
import java.util.Vector
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Has only companion methods and keeps no fields, so each call builds a fresh queue and shares no
 * state with other calls.
 */
class EncodeOsdUtil {


    companion object {

        /**
         * 同时显示全部标题行，每行一条水印
         */
        fun showAllHeadOsd(context: Context, recordTaskInfo: RecordTaskInfo?) {
            // Rows come from the record task. A null or empty result leaves the queue empty, but
            // the queue is still handed on at the end.
            val listZmInfo: List<String>? =
                ProjectInfoUtil.getZmRowDataFromRecordTask(context, recordTaskInfo, true)
            val vectorOsdInfo = ConcurrentLinkedQueue<WatermarkOsdInfo>()
            if (listZmInfo != null && listZmInfo.size > 0) {
                // Rows start 5% from the top and move 5% down each time, so the first row lands at
                // x 0, y 5.
                var ypos = 0.05f
                for (msg in listZmInfo) {
                    var ms = msg
                    // Newlines become spaces so each row is drawn as a single line.
                    if (ms != null && ms.contains("\n")) {
                        ms = ms.replace("\n", " ")
                    }
                    vectorOsdInfo.add(
                        WatermarkOsdInfo(
                            ms ?: "", 0, (ypos * 100).toInt(),
                            4f, 1f, "#ffffff", "", "#000000", ""
                        )
                    )
                    ypos += 0.05f
                }
            }
            LayerBitmapHelper.getInstance().addOsdTest(vectorOsdInfo)
        }


        /**
         * 正常显示 水印
         */
        fun encodeShowNormalOsd(
            context: Context, mDistanceStr: String?, mDisatancSpeed: Float, mLatitude: Double,
            mLontitude: Double, mRecordTaskInfo: RecordTaskInfo?, mTitle1: String?,
            mTitle2: String?, mTitle3: String?, mTitle4: String?, isRecord: Boolean,
            poseSlope: Float
        ) {
            //bottom
            val msOsd = ProjectInfoUtil.getBottomStr(
                context, mDistanceStr,
                mDisatancSpeed, mLatitude, mLontitude, poseSlope
            )
            //上
            var listItem1: List<String>? =
                ProjectInfoUtil.getNormalShowInfoBoottom2(context, mRecordTaskInfo, false)
            //下
            val listItem2: List<String>? =
                ProjectInfoUtil.getNormalShowInfoBoottom1(context, mRecordTaskInfo)
            //左上
            val listRightUp1: List<String>? =
                ProjectInfoUtil.getNormalShowInfoUp(context, mRecordTaskInfo)
            val listRightUp2: List<String>? =
                ProjectInfoUtil.getNormalShowInfoUp2(context, mRecordTaskInfo)
            val listRightUp3: List<String>? =
                ProjectInfoUtil.getNormalShowInfoUp3(context, mRecordTaskInfo, true)
            // Entries are collected here as fractions of the frame, in the order they are added.
            // The final loop converts them to percentages.
            val listSeOsdInfoTmp: MutableList<EncodeSimpleOsdInfo> =
                ArrayList<EncodeSimpleOsdInfo>()
            //time这个单独处理
            var ypos1: Float
            // ypos1 is the running cursor for the upper-left block. Each row or title placed moves
            // it 5% down, so later blocks start below earlier ones. For example, two rows sit at
            // 0.05 and 0.10 and leave the cursor at 0.15.
            if (listRightUp1 != null && listRightUp1.size > 0) {
                ypos1 = 0.05f
                for (item in listRightUp1) {
                    listSeOsdInfoTmp.add(EncodeSimpleOsdInfo(item, 0.01f, ypos1))
                    ypos1 += 0.05f
                }
            } else {
                ypos1 = 0.05f
            }
            // All items of listRightUp2 share one row, spaced 0.5 apart from x 0.01. The cursor
            // then moves down only once.
            if (listRightUp2 != null && listRightUp2.size > 0) {
                var X = 0.01f
                val addxpos = 0.5f
                for (item in listRightUp2) {
                    listSeOsdInfoTmp.add(EncodeSimpleOsdInfo(item, X, ypos1))
                    X += addxpos
                }
                ypos1 += 0.05f
            }
            // listRightUp3 works the same way as listRightUp2, on the next free row.
            if (listRightUp3 != null && listRightUp3.size > 0) {
                var X = 0.01f
                val addxpos = 0.5f
                for (item in listRightUp3) {
                    listSeOsdInfoTmp.add(EncodeSimpleOsdInfo(item, X, ypos1))
                    X += addxpos
                }
                ypos1 = 0.05f + ypos1
            }

            //水印中的前面四个标题
            if (mTitle1 != null && !TextUtils.isEmpty(mTitle1)) {
                listSeOsdInfoTmp.add(EncodeSimpleOsdInfo(mTitle1, 0.01f, ypos1))
                ypos1 = 0.05f + ypos1
            }

            if (mTitle2 != null && !TextUtils.isEmpty(mTitle2)) {
                listSeOsdInfoTmp.add(EncodeSimpleOsdInfo(mTitle2, 0.01f, ypos1))
                ypos1 = 0.05f + ypos1
            }

            if (mTitle3 != null && !TextUtils.isEmpty(mTitle3)) {
                listSeOsdInfoTmp.add(EncodeSimpleOsdInfo(mTitle3, 0.01f, ypos1))
                ypos1 = 0.05f + ypos1
            }

            // Title 4 is placed last, so it does not move the cursor.
            if (mTitle4 != null && !TextUtils.isEmpty(mTitle4)) {
                listSeOsdInfoTmp.add(EncodeSimpleOsdInfo(mTitle4, 0.01f, ypos1))
            }

            //bottom 上
            var bottomUpYpos = 0.9f
            // listItem1 is spread across one row at y 0.9, with x stepping by 1/size. With four
            // items they sit at 0.01, 0.26, 0.51 and 0.76.
            if (listItem1 != null && listItem1.size > 0) {
                var xPos = 0.01f
                val addxpos = 1f / listItem1.size
                for (item in listItem1) {
                    listSeOsdInfoTmp.add(EncodeSimpleOsdInfo(item, xPos, 0.9f))
                    xPos += addxpos
                }
                // When that row is used, the next block starts one row higher, at 0.85.
                bottomUpYpos -= 0.05f
            }
            //bottom 中，从下往上排列
            if (listItem2 != null && listItem2.size > 0) {
                // listItem2 stacks upward from that start, 0.05 higher each row, so its first item
                // is the lowest.
                var yposTmp = bottomUpYpos
                for (item in listItem2) {
                    listSeOsdInfoTmp.add(EncodeSimpleOsdInfo(item, 0.01f, yposTmp))
                    yposTmp -= 0.05f
                }
            }
            //bottom
            listSeOsdInfoTmp.add(EncodeSimpleOsdInfo(msOsd, 0.01f, 0.95f))
            //设置是否显示time
            val isVideoShowTime = SharePreferenceUtils.getIsVideoShowTime()
            // The time marker is added only when not recording and the saved setting allows it.
            if (!isRecord && isVideoShowTime) {
                listSeOsdInfoTmp.add(EncodeSimpleOsdInfo("<TIME>", 0.66f, 0.956f))
            }
            //设备是否注册
            if (!AppEngin.DEV_IS_REGISTER) {
                // An unregistered device gets the main_inactive text at x 0.3, y 0.5.
                val registered =
                    BaseApplication.context().getString(R.string.main_inactive)
                val EncodeSimpleOsdInfo = EncodeSimpleOsdInfo(registered, 0.3f, 0.5f)
                listSeOsdInfoTmp.add(EncodeSimpleOsdInfo)
            }
            //显示
            val vectorOsdInfo =
                ConcurrentLinkedQueue<WatermarkOsdInfo>()
            for (item in listSeOsdInfoTmp) {
                // Fractions become whole percentages by truncation, so 0.5 becomes 50. Newlines
                // are flattened as in showAllHeadOsd.
                var showMs = item?.msg
                if (showMs != null && showMs.contains("\n")) {
                    showMs = showMs.replace("\n", " ")
                }
                val itemOsdInfo = WatermarkOsdInfo(
                    showMs ?: "",
                    (100 * (item?.xPos ?: 0f)).toInt(),
                    (100 * (item?.yPos ?: 0f)).toInt(),
                    4f,
                    1f,
                    "#ffffff",
                    "",
                    "#000000",
                    ""
                )
                vectorOsdInfo.add(itemOsdInfo)
            }
            LayerBitmapHelper.getInstance().addOsdTest(vectorOsdInfo)
        }


        /**
         * 显示自定义的水印数据
         */
        fun showCustomData(listData: Vector<OsdTextInfo>?) {
            // A null list returns at once without calling addOsdTest, unlike an empty list, which
            // still sends an empty queue.
            if (listData == null) {
                return
            }
            val vectorOsdInfo = ConcurrentLinkedQueue<WatermarkOsdInfo>()

            for (item in listData) {
                val itemOsdInfo = WatermarkOsdInfo()
                // Title plus content is used only when the content is non-empty. Otherwise content
                // keeps the value WatermarkOsdInfo() starts with, unless a type case below sets
                // it.
                val bShowLocalPhotoContent: Boolean = TextUtils.isEmpty(item?.textContent)
                if (!bShowLocalPhotoContent) {
                    itemOsdInfo.content = (item?.textTitle ?: "") + (item?.textContent ?: "")
                }
                // A time item keeps its configured text in otherMsg and puts the <TIME> marker
                // after its title.
                if (item?.getOsdType() == OsdType.Time) {
                    itemOsdInfo.otherMsg = item.textContent ?: ""
                    itemOsdInfo.content = item.textTitle + "<TIME>"
                }
                // Live types overwrite content with current OsdEngin values. Any other type keeps
                // the text set above.
                when (item?.osdType) {
                    OsdType.Distance -> {
                        //距离
                        itemOsdInfo.content =
                            item?.getTextTitle() + OsdEngin.cableDistance + "m"
                    }
                    OsdType.Speed -> {
                        //speed
                        itemOsdInfo.content =
                            item?.getTextTitle() + NumberUtil.getDecimalDit(
                                OsdEngin.crawlerSpeed,
                                100
                            ) + "m/s"
                    }
                    OsdType.Gps -> {
                        //gps
                        if (OsdEngin.latitude != -1.0 && OsdEngin.longitude != -1.0) {
                            itemOsdInfo.content =
                                item?.getTextTitle() + (OsdEngin.latitude
                                    .toString() + "," + OsdEngin.longitude)
                        }
                    }
                    OsdType.Slope -> {
                        //坡度
                        itemOsdInfo.content =
                            item?.getTextTitle() + NumberUtil.getDecimalDit(OsdEngin.poseSlope, 100000)
                    }
                    OsdType.PipeId -> {
                        // The pipe number is cableDistance divided by pipeLength, cut to an int.
                        // For example, 125 over 50 gives J2.
                        itemOsdInfo.content =
                            item?.getTextTitle() + "J" + (OsdEngin.cableDistance / OsdEngin.pipeLength).toInt()
                    }
                    else -> {}
                }

                // Missing values fall back to position 0,0, size 4, alpha 1, white text, an empty
                // background and uid -1.
                itemOsdInfo.osdX = item?.osdX ?: 0
                itemOsdInfo.osdY = item?.osdY ?: 0
                itemOsdInfo.textSize = (item?.textSize ?: 4).toFloat()
                itemOsdInfo.alpha = item?.alpha ?: 1f
                itemOsdInfo.textColor = item?.textColor ?: "#ffffff"
                itemOsdInfo.bgColor = item?.bgColor ?: ""
                itemOsdInfo.uid = item?.uid ?: -1L
                vectorOsdInfo.add(itemOsdInfo)
            }
            LayerBitmapHelper.getInstance().addOsdTest(vectorOsdInfo)
        }

    }

}
