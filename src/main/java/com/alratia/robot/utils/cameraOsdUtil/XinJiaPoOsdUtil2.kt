/*
 * Builds the lists of text watermark entries (TxtBean) drawn over the player view, either the
 * normal running overlay or the start-of-survey header, from a RecordTaskInfo plus live distance,
 * pitch angle and speed. Each method reads the task fields, adds one left-column line per
 * non-empty field, moving a running y value (opY) down by 0.04 per line, and places fixed items
 * such as time, date and distance on the bottom row. The SharePreferenceUtils flags decide whether
 * the pitch/slope line and the speed suffix appear. Both methods pass the finished list to
 * OsdObjUtil.setTxtBeanToWatermark and then return that same list, or null when there is no task.
 */
package com.alratia.robot.utils.cameraOsdUtil

import android.graphics.Color
import android.text.TextUtils
import com.alratia.robot.model.RecordTaskInfo
import com.alratia.robot.utils.NumberUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.watermark.LayerBitmapHelper
import com.alratia.robot.utils.watermark.WatermarkOsdInfo
import java.util.concurrent.ConcurrentLinkedQueue
import org.jalrinix.overlay.bean.TxtBean

/**
 * @description: 文字水印
 */
object XinJiaPoOsdUtil2 {



    /**
     * @description: 播放界面正常水印
     */
     @JvmStatic
     fun getNormalOsdByPlayer(recordTaskInfo: RecordTaskInfo?, curDistance: Float, pitchAngle: Float, speed: Float, endRemind: String?, title1: String?, title2: String?, title3: String?, title4: String?): MutableList<TxtBean?>? {
         // With no task, the normal overlay first hands LayerBitmapHelper an empty queue and then
         // returns null; the header method returns null without doing this.
         if (recordTaskInfo == null){
             LayerBitmapHelper.getInstance().addOsdTest(ConcurrentLinkedQueue<WatermarkOsdInfo>())
             return null
         }


         val operatorSite = recordTaskInfo.task_place ?: ""
         val sereies = recordTaskInfo.task_num ?: ""
         // qj_start holds startWellDepth and is printed as TYPE OF SURVEY, and qj_end holds
         // endWellDepth and is printed as Pipe ID, so the labels follow these lines and not the
         // variable names.
         val qj_start = recordTaskInfo.startWellDepth ?: ""
         val qj_end = recordTaskInfo.endWellDepth ?: ""
         val startLayer = recordTaskInfo.task_wellStart
         val endLayer =recordTaskInfo.task_wellEnd

         // A missing radius leaves r empty, so the DN part in s1 is left out.
         val r = recordTaskInfo.task_pipeRadius?.let { it + "MM" } ?: ""
         val pipeMaterial = recordTaskInfo.task_meterials
         val orientation = recordTaskInfo.task_direction
         val useType = recordTaskInfo.task_unit

         val chuanJiType = recordTaskInfo.powerState ?: ""

            // opY is the y of the next stacked left-column line; with COMPANY and LOCATION present
            // they sit at 0.04 and about 0.08, and the next line at about 0.12. Each step adds the
            // Float 0.04f widened to Double, so the values drift slightly from exact multiples of
            // 0.04.
            var opY = 0.04
            val list = ArrayList<TxtBean?>()

            if (useType != null && !TextUtils.isEmpty(useType)) {
                list.add(TxtBean("COMPANY            :$useType", Color.RED, 28, 0.05, opY))
                opY += 0.04f
            }
            if (operatorSite != null && !TextUtils.isEmpty(operatorSite)) {
                list.add(TxtBean("LOCATION            :$operatorSite", Color.RED, 28, 0.05, opY))
                opY += 0.04f

            }

            if (qj_end != null && !TextUtils.isEmpty(qj_end)) {
                list.add(TxtBean(" Pipe ID      :$qj_end", Color.RED, 28, 0.05, opY))
                opY += 0.04f
            }



            if (qj_start != null && !TextUtils.isEmpty(qj_start)) {
                list.add(TxtBean("TYPE OF SURVEY:$qj_start", Color.RED, 28, 0.05, opY))
                // This step moves two rows down, leaving one empty row between the header fields
                // and the pitch or title lines that follow.
                opY = opY + 0.04f + 0.04f
            }

            // The start/end line is always added at the fixed y 0.86, even when both wells are
            // null, which gives "START: TO END:".
            val s = "START:${startLayer ?: ""} TO END:${endLayer ?: ""}"
            list.add(TxtBean(s, Color.RED, 28, 0.05, 0.86))

            // The four parts are always joined by commas, so empty ones leave adjacent commas:
            // orientation "N", no radius, material "PVC" and empty powerState give "N,,PVC,".
            val s1 = (orientation ?: "") + "," + (if (!TextUtils.isEmpty(r)) "DN$r" else "") + "," +
                    (pipeMaterial ?: "") + "," + chuanJiType
            list.add(TxtBean(s1, Color.RED, 28, 0.62, 0.86))


            // 显示倾斜角
            val degrees = "T:" + pitchAngle.toString() + "°"
            // The tangent is computed even when the pitch line is turned off; a pitch of 45 gives
            // a tan of about 1.0.
            val tan = Math.tan(Math.toRadians(pitchAngle.toDouble()))
            val tanStr = NumberUtil.getDecimalDit(tan, 100000)
            // The pitch line takes the current opY, so it lands under the header fields and above
            // any title lines.
            if (SharePreferenceUtils.getIsShowPicthAngle()){
                val s2 = "$degrees Slope:$tanStr"
                list.add(TxtBean(s2, Color.RED, 28, 0.05,opY))
                opY += 0.04f
            }

            // A value that prints with one decimal digit is padded to two, so "3.5" becomes
            // "3.50", while "3.25" or a string with no dot stays as it is.
            var curDistanceStr = NumberUtil.getDecimalDit(curDistance, 100).toString()
            if (curDistanceStr.contains(".")) {
                val index = curDistanceStr.indexOf(".")
                val s2 = curDistanceStr.substring(index + 1)
                if (s2.length == 1) {
                    curDistanceStr += "0"
                }
            }
            var curDistanceWithModel = "${curDistanceStr}m"
            // 设置速度
            if (SharePreferenceUtils.getIsShowCrawlerSpeed()) {
                curDistanceWithModel = curDistanceWithModel + "  " + NumberUtil.getDecimalDit(speed, 100) + "m/s"
            }
             list.add(TxtBean(curDistanceWithModel, Color.RED, 28, 0.85, 0.94))

            // 设置日期
            val dateFormat = "<TIME>HH:mm:ss"
            list.add(TxtBean(dateFormat, Color.RED, 28, 0.05,0.94))
            val dateFormat2 = "<TIME>dd/MM/yyyy"
            list.add(TxtBean(dateFormat2, Color.RED, 28, 0.45,0.94))


            // The reminder is drawn larger (size 33) near mid-screen and is added whenever it is
            // non-null, even if it is empty.
            endRemind?.let {
                list.add(TxtBean(it, Color.RED, 33, 0.4, 0.45))
            }

            // Titles stack under the pitch line in order; the last one does not advance opY
            // because nothing is placed after it.
            if (title1 != null && !TextUtils.isEmpty(title1)) {
                list.add(TxtBean(title1, Color.RED, 28, 0.05, opY))
                opY += 0.04f
            }



            if (title2 != null && !TextUtils.isEmpty(title2)) {
                list.add(TxtBean(title2, Color.RED, 28, 0.05, opY))
                opY += 0.04f
            }

            if (title3 != null && !TextUtils.isEmpty(title3)) {
                list.add(TxtBean(title3, Color.RED, 28, 0.05, opY))
                opY += 0.04f
            }

            if (title4 != null && !TextUtils.isEmpty(title4)) {
                list.add(TxtBean(title4, Color.RED, 28, 0.05, opY))
            }

            // filterNotNull turns the list into MutableList<TxtBean> for the watermark call, while
            // the caller still gets the original ArrayList.
            OsdObjUtil.setTxtBeanToWatermark(list.filterNotNull().toMutableList())
        return list
    }

    /**
     * @description: 播放界面水印起始信息
     */
    @JvmStatic
    fun getHeadOsdByPlayer(recordTaskInfo: RecordTaskInfo?, curDistance: Float, pitchAngle: Float, speed: Float, endRemind: String?): MutableList<TxtBean?>? {
        if (recordTaskInfo == null) return null

        val  list = ArrayList<TxtBean?>()
        //公司名称
        val operationSite = recordTaskInfo.task_unit
        //工程编号
        val series = recordTaskInfo.task_num ?: ""
        val pipGuanDuan = recordTaskInfo.startWellDepth ?: ""
        //操作地点
        val site = recordTaskInfo.task_place ?: ""
        //巡检井
        val qj_start = recordTaskInfo.task_wellStart ?: ""
        val qj_end = recordTaskInfo.task_wellEnd ?: ""
        val pipeId = recordTaskInfo.endWellDepth ?: ""
        //直径
        val r = recordTaskInfo.task_pipeRadius ?: ""
        //材料
        val pipeMaterial = recordTaskInfo.task_meterials ?: ""
        //方向
        val orientation = recordTaskInfo.task_direction ?: ""
        //用途
        val useType = recordTaskInfo.task_pipeKind ?: ""

        val operator = recordTaskInfo.task_inspector ?: ""

        // Header fields start at 0.13, leaving room for the "START OF SURVEY" banner at 0.05.
        var opY = 0.13

        list.add(TxtBean("START OF SURVEY", Color.RED, 28, 0.05,0.05))

        // The order of these blocks sets the top-to-bottom order of the header; each field is
        // shown only when it is non-empty, and the rows below move up to fill any gap.
        if (operationSite != null && !TextUtils.isEmpty(operationSite)) {
            list.add(TxtBean("COMPANY              :$operationSite", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }

        if (series != null && !TextUtils.isEmpty(series)) {
            list.add(TxtBean("PROJECT REF.NO. :$series", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }


        if (site != null && !TextUtils.isEmpty(site)) {
            list.add(TxtBean("LOCATION              :$site", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }


        if (pipeId != null && !TextUtils.isEmpty(pipeId)) {
            list.add(TxtBean(" Pipe ID        :$pipeId", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }

        if (qj_start != null && !TextUtils.isEmpty(qj_start)) {
            list.add(TxtBean("START ID                :$qj_start", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }

        if (qj_end != null && !TextUtils.isEmpty(qj_end)) {
            list.add(TxtBean("END ID                     :$qj_end", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }


        if (pipGuanDuan != null && !TextUtils.isEmpty(pipGuanDuan)) {
            list.add(TxtBean("TYPE OF SURVEY  :$pipGuanDuan", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }

        if (useType != null && !TextUtils.isEmpty(useType)) {
            //用途
            list.add(TxtBean("USE                          :$useType", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }

        if (pipeMaterial != null && !TextUtils.isEmpty(pipeMaterial)) {
            //材料
            list.add(TxtBean("MATERIAL              :$pipeMaterial", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }
        val usePowerDevice = recordTaskInfo.powerState
        if (usePowerDevice != null && !TextUtils.isEmpty(usePowerDevice)) {
            //方式
            list.add(TxtBean("METHOD                 :$usePowerDevice", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }

        if (r != null && !TextUtils.isEmpty(r)) {
            //直径
            list.add(TxtBean("DIAMETER              :DN$r" + "MM", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }

        if (orientation != null && !TextUtils.isEmpty(orientation)) {
            //方向
            list.add(TxtBean("DIRECTION             :$orientation", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }

        if (operator != null && !TextUtils.isEmpty(operator)) {
            //操作人
            list.add(TxtBean("OPERATOR             :$operator", Color.RED, 28, 0.05,opY))
            opY += 0.04f
        }


        // 显示倾斜角
        val degrees = "T:" + pitchAngle.toString() + "°"
        val tan = Math.tan(Math.toRadians(pitchAngle.toDouble()))
        val tanStr = NumberUtil.getDecimalDit(tan, 100000)


        // The pitch line is the last entry in the left column, so opY is not advanced after it.
        if (SharePreferenceUtils.getIsShowPicthAngle()){
            val s2 = "$degrees Slope:$tanStr"
            list.add(TxtBean(s2, Color.RED, 28, 0.05,opY))
        }



        // 设置日期
        val dateFormat = "<TIME>HH:mm"
        // The header shows the time only to the minute, while the normal overlay includes seconds.
        list.add(TxtBean(dateFormat, Color.RED, 28, 0.05,0.94))
        val dateFormat2 = "<TIME>dd/MM/yyyy"
        list.add(TxtBean(dateFormat2, Color.RED, 28, 0.45,0.94))

        var curDistanceStr = NumberUtil.getDecimalDit(curDistance, 100).toString()
        if (curDistanceStr.contains(".")) {
            val index = curDistanceStr.indexOf(".")
            val s2 = curDistanceStr.substring(index + 1)
            if (s2.length == 1) {
                curDistanceStr += "0"
            }
        }
        var curDistanceWithModel = "${curDistanceStr}m"
        // 设置速度
        if (SharePreferenceUtils.getIsShowCrawlerSpeed()) {
            curDistanceWithModel = curDistanceWithModel + "  " + NumberUtil.getDecimalDit(speed, 100) + "m/s"
        }
        list.add(TxtBean(curDistanceWithModel, Color.RED, 28, 0.85,0.94))

        endRemind?.let {
            list.add(TxtBean(it, Color.RED, 33, 0.4, 0.45))
        }

        OsdObjUtil.setTxtBeanToWatermark(list.filterNotNull().toMutableList())

        return list
    }



}
