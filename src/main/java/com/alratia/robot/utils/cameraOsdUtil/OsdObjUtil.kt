/*
 * Turns text overlay beans into watermark OSD entries and hands them all to LayerBitmapHelper in
 * one call. Each bean's text is flattened to a single line. Text containing <TIME> is reduced to
 * that placeholder, and the remaining text is kept as the time format. Positions come from the
 * bean rates scaled by 100, while size and colors are fixed.
 */
package com.alratia.robot.utils.cameraOsdUtil

import com.alratia.robot.utils.watermark.LayerBitmapHelper
import com.alratia.robot.utils.watermark.WatermarkOsdInfo
import java.util.concurrent.ConcurrentLinkedQueue
import org.jalrinix.overlay.bean.TxtBean

class OsdObjUtil {
    companion object {
        fun setTxtBeanToWatermark(txtData : MutableList<TxtBean>){
            // A concurrent queue is used because it is the collection addOsdTest receives.
            val list = ConcurrentLinkedQueue<WatermarkOsdInfo>()
            for (item in txtData) {
                var content: String = item.content ?: ""
                var timeformat = ""
                if (content.contains("\n")) {
                    content = content.replace("\n", " ")
                }
                // For example, "Date <TIME>" becomes content "<TIME>" with timeformat "Date ".
                if (content.contains("<TIME>")) {
                    timeformat = content
                    content = "<TIME>"
                    timeformat = timeformat.replace("<TIME>", "")
                }
                // toInt truncates, so an xRate of 0.259 gives 25.
                val osd = WatermarkOsdInfo(
                    content,
                    (item.xRate * 100).toInt(),
                    (item.yRate * 100).toInt(),
                    3.6f,
                    1f,
                    "#ffffff",
                    "",
                    "#000000",
                    timeformat
                )
                list.add(osd)
            }

            LayerBitmapHelper.getInstance().addOsdTest(list)
        }

    }
}
