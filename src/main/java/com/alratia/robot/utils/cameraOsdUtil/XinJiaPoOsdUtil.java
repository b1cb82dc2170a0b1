/*
 * Builds the text overlays drawn on recorded video in two layouts, a normal one and a head-camera
 * one. Each method reads task fields from RecordTaskInfo and stacks the non-empty ones down the
 * left column, starting at y 0.05 and stepping 0.05 per line. It then adds fixed-position items
 * (distance, time, date, optional ending text and, in the normal layout, the manhole and pipe
 * lines) at the bottom or centre. SharePreferenceUtils settings decide whether the slope and
 * crawler speed appear. The finished list is passed to OsdObjUtil.setTxtBeanToWatermark and then
 * returned, and both methods return null for a null task.
 */
package com.alratia.robot.utils.cameraOsdUtil;

import android.graphics.Color;
import android.text.TextUtils;

import com.alratia.robot.model.RecordTaskInfo;
import com.alratia.robot.utils.NumberUtil;
import com.alratia.robot.utils.SharePreferenceUtils;
import com.alratia.robot.utils.watermark.LayerBitmapHelper;
import com.alratia.robot.utils.watermark.WatermarkOsdInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jalrinix.overlay.bean.TxtBean;

public class XinJiaPoOsdUtil {

    /**
     * @description:Normal水印显示设置
     * @param:loginInfo    任务信息
     * @param:pipeDistance 当前距离
     * @param:pitchAngle   俯仰角度
     * @param:crawlerSpeed 履带速度
     * @param:ending       录制结束显示水印
     * @return: List<TxtBean>
     */
    public static List<TxtBean> getNormalOsdByPlayer(RecordTaskInfo loginInfo, float pipeDistance, float pitchAngle, float crawlerSpeed, String ending,
                                                     String midTitle1, String midTitle2, String midTitle3, String midTitle4) {
        // For a null task this passes an empty queue to LayerBitmapHelper.addOsdTest and returns
        // null without calling setTxtBeanToWatermark, so callers must handle null.
        if (loginInfo == null) {
            ConcurrentLinkedQueue<WatermarkOsdInfo> areaList1 = new ConcurrentLinkedQueue<>();
            LayerBitmapHelper.Companion.getInstance().addOsdTest(areaList1);
            return null;
        }
        List<TxtBean> osdList = new ArrayList<>();
        // topY is the y position of the next left-column line, and every line added advances it by
        // topYAdd. With Place and reference number present, Survey Type lands at 0.15.
        float topYAdd = 0.05f;
        //左上角——从0.05f开始
        float topY = 0.05f;
        String place = loginInfo.getTask_place();//检测地点
        loginInfo.getTask_name();
        String referNum = loginInfo.getTask_num();//项目参考号
        // The Survey Type and Sewer ID lines shown below are filled from the start and end well
        // depth fields.
        String surveyType = loginInfo.getStartWellDepth();
        String sewerId = loginInfo.getEndWellDepth();
        String wellMH_Start = loginInfo.getTask_wellStart();//检测井起始MH：
        String wellMH_end = loginInfo.getTask_wellEnd();//检测井终点MH：
        String radiusSize = loginInfo.getTask_pipeRadius();//管径
        String materials = loginInfo.getTask_meterials();//材质
        String directionMeter = loginInfo.getTask_direction();
        String clientName = loginInfo.getTask_unit();
        loginInfo.getPowerState();
        //左上角，左上角信息
        if (place != null && !TextUtils.isEmpty(place)) {
            // Place is always the first left-column line, so its fixed y of 0.05 matches the
            // starting topY.
            TxtBean txtBeanPlace = new TxtBean("Place:" + place, Color.RED, 28, 0.05, 0.05f);
            osdList.add(txtBeanPlace);
            topY += topYAdd;
        }
        if (referNum != null && !TextUtils.isEmpty(referNum)) {
            TxtBean txtBeanProjectRefNum = new TxtBean("Project Reference No:" + referNum, Color.RED, 28, 0.05, topY);
            osdList.add(txtBeanProjectRefNum);
            topY += topYAdd;
        }
        if (surveyType != null && !TextUtils.isEmpty(surveyType)) {
            TxtBean txtBeanSurveyType = new TxtBean("Survey Type:" + surveyType, Color.RED, 28, 0.05, topY);
            osdList.add(txtBeanSurveyType);
            topY += topYAdd;
        }
        if (sewerId != null && !TextUtils.isEmpty(sewerId)) {
            TxtBean txtBeanSewerId = new TxtBean("Sewer ID:" + sewerId, Color.RED, 28, 0.05, topY);
            osdList.add(txtBeanSewerId);
            topY += topYAdd;
        }
        if (clientName != null && !TextUtils.isEmpty(clientName)) {
            TxtBean txtBeanClient = new TxtBean("Client:" + clientName, Color.RED, 28, 0.05, topY);
            osdList.add(txtBeanClient);
            topY += topYAdd;
        }
        //左下角，左下角信息
        TxtBean txtBeanMH = new TxtBean("MH:" + (wellMH_Start == null ? "" : wellMH_Start) + " To MH:" + (wellMH_end == null ? "" : wellMH_end), Color.RED, 28, 0.05, 0.86);
        osdList.add(txtBeanMH);
        // An empty or null field leaves an empty field between commas.
        String strMHPipeInfo = (directionMeter == null ? "" : directionMeter) + "," +
                (TextUtils.isEmpty(radiusSize) ? "" : (radiusSize)) + "," +
                (materials == null ? "" : materials) + "";
        TxtBean txtBeanMHPipeInfo = new TxtBean(strMHPipeInfo, Color.RED, 28, 0.62, 0.86);
        osdList.add(txtBeanMHPipeInfo);
        //俯仰角与坡度
        String strAngle = "T:" + pitchAngle + "°";
        double anallge_pitch = NumberUtil.getDecimalDit(Math.tan(Math.toRadians(pitchAngle)), 100000); //角度正切值
        if (SharePreferenceUtils.getIsShowPicthAngle()) {
            strAngle += " Slope:" + anallge_pitch;
            // The slope line takes the next left-column slot after the task fields, ahead of the
            // mid titles.
            TxtBean txtBeanTiltAngle = new TxtBean(strAngle, Color.RED, 28, 0.05, topY);
            osdList.add(txtBeanTiltAngle);
            topY += topYAdd;
        }
        //右下角，右下角信息
        //保留两位小数
        String strDistance = NumberUtil.getDecimalDit(pipeDistance, 100) + "";
        if (strDistance.contains(".")) {
            String str1 = strDistance.substring(strDistance.indexOf(".") + 1);
            if (str1.length() == 1) {
                strDistance += "0";
            }
        }
        strDistance += "m";
        if (SharePreferenceUtils.getIsShowCrawlerSpeed()) {//是否显示爬行器速度
            // Speed follows two spaces, as in "1.50m  0.2m/s".
            strDistance += "  " + NumberUtil.getDecimalDit(crawlerSpeed, 100) + "m/s";
        }
        TxtBean txtBeanDistance = new TxtBean(strDistance, Color.RED, 28, 0.85, 0.94);
        osdList.add(txtBeanDistance);
        // 时间
        TxtBean txtTime = new TxtBean("<TIME>HH:mm:ss", Color.RED, 28, 0.05, 0.94);
        osdList.add(txtTime);
        TxtBean txtTime_yyyy = new TxtBean("<TIME>dd/MM/yyyy", Color.RED, 28, 0.45, 0.94);
        osdList.add(txtTime_yyyy);
        //录制结束显示
        if (ending != null) {
            // Added whenever ending is non-null, even if it is empty. It uses a larger font, 33,
            // placed near the centre of the frame.
            TxtBean txtBeanEnding = new TxtBean(ending, Color.RED, 33, 0.4, 0.45);
            osdList.add(txtBeanEnding);
        }
        //左上角附加标题
        if (midTitle1 != null && !TextUtils.isEmpty(midTitle1)) {
            TxtBean txtBean = new TxtBean(midTitle1, Color.RED, 28, 0.05, topY);
            topY += topYAdd;
            osdList.add(txtBean);
        }
        if (midTitle2 != null && !TextUtils.isEmpty(midTitle2)) {
            TxtBean txtBean = new TxtBean(midTitle2, Color.RED, 28, 0.05, topY);
            topY += topYAdd;
            osdList.add(txtBean);
        }
        if (midTitle3 != null && !TextUtils.isEmpty(midTitle3)) {
            TxtBean txtBean = new TxtBean(midTitle3, Color.RED, 28, 0.05, topY);
            topY += topYAdd;
            osdList.add(txtBean);
        }
        if (midTitle4 != null && !TextUtils.isEmpty(midTitle4)) {
            TxtBean txtBean = new TxtBean(midTitle4, Color.RED, 28, 0.05, topY);
            osdList.add(txtBean);
        }
        // Hands the list to the watermark layer before returning it to the caller.
        OsdObjUtil.Companion.setTxtBeanToWatermark(osdList);

        return osdList;
    }


    /**
     * @description:镜头头探头Osd设置
     * @param:loginInfo    任务信息
     * @param:pipeDistance 当前距离
     * @param:pitchAngle   俯仰角度
     * @param:crawlerSpeed 爬行器前进速度
     * @param:ending       录制结束显示的信息
     * @return: List<TxtBean>
     */
    public static List<TxtBean> getHeadOsdByPlayer(RecordTaskInfo loginInfo, float pipeDistance, float pitchAngle, float crawlerSpeed, String ending) {
        // Returns null for a null task without the addOsdTest call the normal layout makes.
        if (loginInfo == null) {
            return null;
        }
        List<TxtBean> osdList = new ArrayList<>();
        float topYAdd = 0.05f;
        // Same left-column stacking as the normal layout, starting at 0.05; this layout has no
        // fixed manhole or pipe line at the bottom.
        float topY = topYAdd;
        String client = loginInfo.getTask_unit();
        loginInfo.getTask_name();
        String referNum = loginInfo.getTask_num();
        loginInfo.getStartWellDepth();
        String place = loginInfo.getTask_place();//检测地点
        String wellMH_Start = loginInfo.getTask_wellStart();//检测井起始MH：
        String wellMH_end = loginInfo.getTask_wellEnd();//检测井终点MH：
        loginInfo.getEndWellDepth();
        String radiusSize = loginInfo.getTask_pipeRadius();
        String materials = loginInfo.getTask_meterials();//材质
        String directionMeter = loginInfo.getTask_direction();
        String useInfo = loginInfo.getTask_pipeKind();
        String operator = loginInfo.getTask_inspector();


        // Order here differs from the normal layout: Client comes first, then the reference
        // number, then Place.
        if (client != null && !TextUtils.isEmpty(client)) {
            TxtBean txtBeanClient = new TxtBean("Client:" + client, Color.RED, 28, 0.05, topY);
            topY += topYAdd;
            osdList.add(txtBeanClient);
        }
        if (referNum != null && !TextUtils.isEmpty(referNum)) {
            TxtBean txtBeanProjectRefNum = new TxtBean("Project Reference No:" + referNum, Color.RED, 28, 0.05, topY);
            topY += topYAdd;
            osdList.add(txtBeanProjectRefNum);
        }
        if (place != null && !TextUtils.isEmpty(place)) {
            TxtBean txtBeanPlace = new TxtBean("Place:" + place, Color.RED, 28, 0.05, topY);
            topY += topYAdd;
            osdList.add(txtBeanPlace);
        }
        if (wellMH_Start != null && !TextUtils.isEmpty(wellMH_Start)) {
            // Each manhole value takes two beans on one row, a label at x 0.05 and the value at x
            // 0.18, and only one row advance.
            TxtBean txtBeanStardMHNum = new TxtBean("START MH:", Color.RED, 28, 0.05, topY);
            osdList.add(txtBeanStardMHNum);
            TxtBean txtBeanStardMHNum1 = new TxtBean(wellMH_Start, Color.RED, 28, 0.18, topY);
            topY += topYAdd;
            osdList.add(txtBeanStardMHNum1);
        }
        if (wellMH_end != null && !TextUtils.isEmpty(wellMH_end)) {
            TxtBean txtBeanEndMHNum = new TxtBean("END MH", Color.RED, 28, 0.05, topY);
            osdList.add(txtBeanEndMHNum);
            TxtBean txtBeanEndMHNum1 = new TxtBean(wellMH_end, Color.RED, 28, 0.18, topY);
            topY += topYAdd;
            osdList.add(txtBeanEndMHNum1);
        }
        if (radiusSize != null && !TextUtils.isEmpty(radiusSize)) {
            // The diameter gets an "mm" suffix, so "300" shows as "Diameter:300mm".
            TxtBean txtBeanpipeSize = new TxtBean("Diameter:" + radiusSize + "mm", Color.RED, 28, 0.05, topY);
            topY += topYAdd;
            osdList.add(txtBeanpipeSize);
        }
        if (materials != null && !TextUtils.isEmpty(materials)) {
            TxtBean txtBeanMaterial = new TxtBean("Material:" + materials, Color.RED, 28, 0.05, topY);
            topY += topYAdd;
            osdList.add(txtBeanMaterial);
        }
        if (directionMeter != null && !TextUtils.isEmpty(directionMeter)) {
            TxtBean txtBeanDirection = new TxtBean("Direction:" + directionMeter, Color.RED, 28, 0.05, topY);
            topY += topYAdd;
            osdList.add(txtBeanDirection);
        }
        if (useInfo != null && !TextUtils.isEmpty(useInfo)) {
            TxtBean txtBeanUse = new TxtBean("Use:" + useInfo, Color.RED, 28, 0.05, topY);
            topY += topYAdd;
            osdList.add(txtBeanUse);
        }
        if (operator != null && !TextUtils.isEmpty(operator)) {
            TxtBean txtBeanOperator = new TxtBean("Operator:" + operator, Color.RED, 28, 0.05, topY);
            topY += topYAdd;
            osdList.add(txtBeanOperator);
        }
        String strAngle = "T:" + pitchAngle + "°";
        double anallge_pitch = NumberUtil.getDecimalDit(Math.tan(Math.toRadians(pitchAngle)), 100000); //角度正切值
        // The slope line uses the current topY without advancing it, since it is the last
        // left-column item.
        if (SharePreferenceUtils.getIsShowPicthAngle()) {
            strAngle += " Slope:" + anallge_pitch;
            TxtBean txtBeantitle = new TxtBean(strAngle, Color.RED, 28, 0.05, topY);
            osdList.add(txtBeantitle);
        }

        // Time omits seconds in this layout, unlike the normal layout's HH:mm:ss.
        TxtBean txtTime = new TxtBean("<TIME>HH:mm", Color.RED, 28, 0.05, 0.94);
        osdList.add(txtTime);

        TxtBean txtTime_yyyy = new TxtBean("<TIME>dd/MM/yyyy", Color.RED, 28, 0.45, 0.94);
        osdList.add(txtTime_yyyy);

        //保留两位小数
        String strDistance = NumberUtil.getDecimalDit(pipeDistance, 100) + "";
        if (strDistance.contains(".")) {
            String str1 = strDistance.substring(strDistance.indexOf(".") + 1);
            if (str1.length() == 1) {
                strDistance += "0";
            }
        }
        strDistance += "m";
        if (SharePreferenceUtils.getIsShowCrawlerSpeed()) {//是否显示爬行器速度
            strDistance += "  " + NumberUtil.getDecimalDit(crawlerSpeed, 100) + "m/s";
        }
        TxtBean txtBeanDistance = new TxtBean(strDistance, Color.RED, 28, 0.85, 0.94);
        osdList.add(txtBeanDistance);
        //录制结束显示
        if (ending != null) {
            // Ending text, when non-null, is drawn in font 33 near the centre, as in the normal
            // layout.
            TxtBean txtBeanEnding = new TxtBean(ending, Color.RED, 33, 0.4, 0.45);
            osdList.add(txtBeanEnding);
        }

        // Passes the finished list to the watermark layer, then returns it to the caller.
        OsdObjUtil.Companion.setTxtBeanToWatermark(osdList);

        return osdList;
    }

}
