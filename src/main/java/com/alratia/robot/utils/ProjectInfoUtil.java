/*
 * Turns the text fields of a RecordTaskInfo into display strings for inspection headers and
 * overlays, in several layouts: a fixed five-row array, lists of one entry per field, a
 * RecordHeadInfo holder, and a bottom status line of distance, speed, position and slope. Every
 * builder checks each field for emptiness, skips it when empty, and optionally puts a localized
 * label and a colon before the value. Several builders read today's date from TimeUtil when the
 * video-time preference is on and write it back into the record with setTask_date, so calling them
 * changes the record they are given. List builders may pass their list to checkListLastItem, which
 * splits an over-wide entry into two entries. The methods are static and keep no state of their
 * own; they depend only on preferences, resources and the record.
 */
package com.alratia.robot.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alratia.R;
import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.common.AppEngin;
import com.alratia.robot.model.RecordHeadInfo;
import com.alratia.robot.model.RecordTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static formatting helpers; every public builder returns null when given a
 * null RecordTaskInfo instead of throwing.
 */
public class ProjectInfoUtil {
    /**
     * 返回5行表头文本
     * 名称/编号
     * 地点 + 检查人 + 日期
     * 起止井 + 方向
     * 材质 + 管径 + 管道类型
     * 单位 + 井深/管长
     * @return
     */
    public static String[] getRowDataFromRecordTask(Context context,RecordTaskInfo recordTaskInfo,boolean isShowHeadFirstName,boolean mIsShowWellDepth) {
        // A null record gives a null array rather than five empty rows, so callers must check for
        // null before indexing the result.
        if (recordTaskInfo == null) return null;
        StringBuilder  strname = new StringBuilder();
        // These two flags are true when the field is empty, despite their names; every later test
        // negates them to mean "field is present".
        boolean taskName = StringUtils.isStringEmpty(recordTaskInfo.getTask_name());
        boolean taskNum = StringUtils.isStringEmpty(recordTaskInfo.getTask_num());

        // The empty branch leaves strname empty, so row 0 is an empty string when both name and
        // number are missing.
        if (taskName && taskNum){
        }
        else {
            // The label part mirrors the value part below: with name "A" and number "7" and labels
            // on, row 0 becomes taskName/task_id_a:A/7, and with only number "7" it becomes
            // task_id_a:7 with no slash.
            if (isShowHeadFirstName){
                if(!taskName){
                    strname.append(context.getString(R.string.taskName));
                    if (!taskNum){
                        strname.append("/");
                    }
                }
                if (!taskNum){
                    strname.append(context.getString(R.string.task_id_a));
                }
                strname.append(":");
            }
            if (!taskName){
                strname.append(recordTaskInfo.getTask_name());
                if (!taskNum){
                    strname.append("/");
                }
            }
            if (!taskNum){
                strname.append(recordTaskInfo.getTask_num());
            }

        }
        // Row 1 collects place, inspector and date; place and inspector each end with a space so
        // the next item is separated even when the item after it is missing.
        StringBuilder strplace = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_place())) {
            if (isShowHeadFirstName){
                strplace.append(context.getString(R.string.taskPlace)).append(":");
            }
            strplace.append(recordTaskInfo.getTask_place());
            strplace.append(" ");
        }
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_inspector())) {
            if (isShowHeadFirstName){
                strplace.append(context.getString(R.string.inspector)).append(":");
            }
            strplace.append(recordTaskInfo.getTask_inspector()).append(" ");
        }
        // The date is today's date in yyyy/MM/dd form, not a stored task date, and it is written
        // into the record so later readers of getTask_date see the date that was shown.
        if (SharePreferenceUtils.getIsVideoShowTime()){
            String times = TimeUtil.getTimeByModel("yyyy/MM/dd");
            if (!StringUtils.isStringEmpty(times)) {
                if (isShowHeadFirstName){
                    strplace.append(context.getString(R.string.taskDate)).append(":");
                }
                strplace.append(times);
                if (recordTaskInfo != null) recordTaskInfo.setTask_date(times);
            }
        }
        // Row 2 joins the start and end wells with a hyphen and then adds the direction; the
        // trailing space is added only when at least one well is present, so direction alone has
        // no leading space.
        StringBuilder strWellStartEnd = new StringBuilder();
        boolean wellStart = StringUtils.isStringEmpty(recordTaskInfo.getTask_wellStart());
        boolean wellEnd = StringUtils.isStringEmpty(recordTaskInfo.getTask_wellEnd());
        if (!wellStart||!wellEnd){
            if (isShowHeadFirstName){
                if(!wellStart){
                    strWellStartEnd.append(context.getString(R.string.task_well_start_a));
                    if (!wellEnd){
                        strWellStartEnd.append("-");
                    }
                }
                if (!wellEnd){
                    strWellStartEnd.append(context.getString(R.string.task_well_end_a));
                }
                strWellStartEnd.append(":");
            }
            if (!wellStart){
                strWellStartEnd.append(recordTaskInfo.getTask_wellStart());
                if (!wellEnd){
                    strWellStartEnd.append("-");
                }
            }
            if (!wellEnd){
                strWellStartEnd.append(recordTaskInfo.getTask_wellEnd());
            }
            strWellStartEnd.append(" ");
        } if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_direction())) {
            if (isShowHeadFirstName){
                strWellStartEnd.append(context.getString(R.string.taskDirection)).append(":");
            }
            strWellStartEnd.append(recordTaskInfo.getTask_direction());
        }
        // Despite the builder's name, row 3 holds materials, pipe radius and pipe kind; the radius
        // value always gets a DN prefix here, whether or not labels are shown, so radius 300
        // prints as DN300.
        StringBuilder strDirection = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_meterials())) {
            if (isShowHeadFirstName){
                strDirection.append(context.getString(R.string.pipeMeterrials)).append(":");
            }
            strDirection.append(recordTaskInfo.getTask_meterials()).append(" ");
        } if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_pipeRadius())) {
            if (isShowHeadFirstName){
                strDirection.append(context.getString(R.string.pipeRadius1)).append(":");
            }
            strDirection.append("DN").append(recordTaskInfo.getTask_pipeRadius()).append(" ");
        } if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_pipeKind())) {
            if (isShowHeadFirstName){
                strDirection.append(context.getString(R.string.pipeKind)).append(":");
            }
            strDirection.append(recordTaskInfo.getTask_pipeKind());
        }
        // Row 4 holds the unit and, only when mIsShowWellDepth is true, the depth and pipe-length
        // text from getPipeLengthHead.
        StringBuilder strPersonDate = new StringBuilder();

        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_unit())) {
            if (isShowHeadFirstName){
                strPersonDate.append(context.getString(R.string.taskUnit)).append(":");
            }
            strPersonDate.append(recordTaskInfo.getTask_unit()).append(" ");
        }
        if (mIsShowWellDepth){
            strPersonDate.append(getPipeLengthHead(context,recordTaskInfo,isShowHeadFirstName));
        }

        // The array always has exactly five entries in the order name, place/inspector/date,
        // wells/direction, pipe details, unit/depth; any entry can be an empty string.
        return new String[]{strname.toString(),strplace.toString(),strWellStartEnd.toString(),strDirection.toString(),strPersonDate.toString()};
    }

    /**
     * Builds the depth and pipe-length text for row 4. Each part starts with a space and spaces
     * inside the stored values are removed before an m suffix is added. With start depth " 1.5",
     * end depth "2" and labels on, the result is a space, the startEndDepth label, a colon and
     * 1.5m-2m. When only one depth exists, that depth's own label is used instead of the combined
     * one.
     */
    private static String getPipeLengthHead(Context context,RecordTaskInfo recordTaskInfo,boolean isShowHeadFirstName) {
        StringBuilder strPersonDate = new StringBuilder();
                // As in the caller, true here means the depth field is empty, not that a step is
                // done.
                boolean startDone = StringUtils.isStringEmpty(recordTaskInfo.getStartWellDepth());
                boolean endDone = StringUtils.isStringEmpty(recordTaskInfo.getEndWellDepth());
                if (!startDone || !endDone) {
                    strPersonDate.append(" ");
                    if (isShowHeadFirstName) {
                        if ((!startDone)&&(!endDone)){
                            strPersonDate.append(context.getString(R.string.startEndDepth));
                        }else {
                            if (!startDone){
                                strPersonDate.append(context.getString(R.string.startWellDepth));
                            }
                            if (!endDone){
                                strPersonDate.append(context.getString(R.string.endWellDepth));
                            }
                        }
                        strPersonDate.append(":");
                    }
                    if (!startDone){
                        strPersonDate.append(recordTaskInfo.getStartWellDepth().replaceAll(" ","")).append("m");
                        if (!endDone){
                            strPersonDate.append("-");
                        }
                    }
                    if (!endDone){
                        strPersonDate.append(recordTaskInfo.getEndWellDepth().replaceAll(" ","")).append("m");
                    }
                    strPersonDate.append("");
                }
                // Pipe length is added independently of the depths and ends with "m " including a
                // trailing space, so a length of "12 .5" prints as 12.5m followed by a space.
                if (!StringUtils.isStringEmpty(recordTaskInfo.getPipeLength())) {
                    strPersonDate.append(" ");
                    if (isShowHeadFirstName) {
                        strPersonDate.append(context.getString(R.string.onePipeLength)).append(":");
                    }
                    strPersonDate.append(recordTaskInfo.getPipeLength().replaceAll(" ","")).append("m ");
                }
        return strPersonDate.toString();
    }

    /**
     * 获取各种信息字段
     * @param context
     * @param recordTaskInfo
     * @param isShowHeadFirstName 是否显示首字段
     * @return
     */
    public static List<String> getAllAlwayShowInfo(Context context, RecordTaskInfo recordTaskInfo, boolean isShowHeadFirstName) {
        // Which fields appear is decided by per-field switches read through a new
        // HeadSharePreferenceUtil on each call; a field is added only when its switch is on and
        // its value is non-empty, since TextUtils.isEmpty is true for both null and zero length.
        if (recordTaskInfo == null) return null;
        HeadSharePreferenceUtil instance = new HeadSharePreferenceUtil();
        List<String> data = new ArrayList<>();
        // 合并项目
        if (instance.getIsAddTaskName()&&!TextUtils.isEmpty(recordTaskInfo.getTask_name())&&instance.getIsAddTaskNum()&&!TextUtils.isEmpty(recordTaskInfo.getTask_num())){
            String text = "";
            text += isShowHeadFirstName ? context.getResources().getString(R.string.taskName)+"/"+context.getResources().getString(R.string.task_id_a)+":" : "";
            text += recordTaskInfo.getTask_name();
            text += "/";
            text += recordTaskInfo.getTask_num();
            data.add(text);
            data.add("");
        }else {
            // Otherwise each of name and number gets its own entry, in that order, so one present
            // value never leaves a dangling slash.
            if (instance.getIsAddTaskName()&&!TextUtils.isEmpty(recordTaskInfo.getTask_name())){
                String text = "";
                text += isShowHeadFirstName ? context.getResources().getString(R.string.taskName)+":" : "";
                text += recordTaskInfo.getTask_name();
                data.add(text);
            }
            if (instance.getIsAddTaskNum()&&!TextUtils.isEmpty(recordTaskInfo.getTask_num())){
                String text = "";
                text += isShowHeadFirstName ? context.getResources().getString(R.string.task_id_a)+":" : "";
                text += recordTaskInfo.getTask_num();
                data.add(text);
            }
        }
        // 合并井号
        if (instance.getIsAddTaskStartWell()&&instance.getIsAddTaskEndWell()&&!TextUtils.isEmpty(recordTaskInfo.getTask_wellStart())&&!TextUtils.isEmpty(recordTaskInfo.getTask_wellEnd())){
            String text = "";
            text += isShowHeadFirstName ? context.getResources().getString(R.string.task_well_start_a)+"-"+context.getResources().getString(R.string.task_well_end_a)+":" : "";
            text += recordTaskInfo.getTask_wellStart();
            text += "-";
            text += recordTaskInfo.getTask_wellEnd();
            data.add(text);
        }else {
            if (instance.getIsAddTaskStartWell()&&!TextUtils.isEmpty(recordTaskInfo.getTask_wellStart())){
                String text = "";
                text += isShowHeadFirstName? context.getResources().getString(R.string.task_well_start_a)+":" : "";
                text += recordTaskInfo.getTask_wellStart();
                data.add(text);
            }
            if (instance.getIsAddTaskEndWell()&&!TextUtils.isEmpty(recordTaskInfo.getTask_wellEnd())){
                String text = "";
                text += isShowHeadFirstName ? context.getResources().getString(R.string.task_well_end_a)+":" : "";
                text += recordTaskInfo.getTask_wellEnd();
                data.add(text);
            }
        }
        // 增加管径
        if (instance.getIsAddTaskPipeRadius()&&!TextUtils.isEmpty(recordTaskInfo.getTask_pipeRadius())){
            String text = "";
            text += isShowHeadFirstName ? context.getResources().getString(R.string.pipeRadius1)+":DN" : "";
            text += recordTaskInfo.getTask_pipeRadius();
            data.add(text);
        }
        // 增加施工地点
        if (instance.getIsAddTaskPlace()&&!TextUtils.isEmpty(recordTaskInfo.getTask_place())){
            String text = "";
            text += isShowHeadFirstName? context.getResources().getString(R.string.taskPlace) + ":" : "";
            text += recordTaskInfo.getTask_place();
            data.add(text);
        }
        // 增加施工单位
        if (instance.getIsAddTaskUnit()&&!TextUtils.isEmpty(recordTaskInfo.getTask_unit())) {
            String text = "";
            text += isShowHeadFirstName ? context.getResources().getString(R.string.taskUnit) + ":" : "";
            text += recordTaskInfo.getTask_unit();
            data.add(text);
        }
        // 增加施工方向
        if (instance.getIsAddTaskDirection()&&!TextUtils.isEmpty(recordTaskInfo.getTask_direction())) {
            String text = "";
            text += isShowHeadFirstName ? context.getResources().getString(R.string.taskDirection) + ":" : "";
            text += recordTaskInfo.getTask_direction();
            data.add(text);
        }
        // 增加检查人
        if (instance.getIsAddTaskPeople()&&!TextUtils.isEmpty(recordTaskInfo.getTask_inspector())) {
            String text = "";
            text += isShowHeadFirstName ? context.getResources().getString(R.string.inspector) + ":" : "";
            text += recordTaskInfo.getTask_inspector();
            data.add(text);
        }
        // 增加管道种类
        if (instance.getIsAddTaskPipeKind()&&!TextUtils.isEmpty(recordTaskInfo.getTask_pipeKind())) {
            String text = "";
            text += isShowHeadFirstName ? context.getResources().getString(R.string.pipeKind) + ":" : "";
            text += recordTaskInfo.getTask_pipeKind();
            data.add(text);
        }
        // 增加管道材料
        if (instance.getIsAddTaskPipeMetric()&&!TextUtils.isEmpty(recordTaskInfo.getTask_meterials())) {
            String text = "";
            text += isShowHeadFirstName ? context.getResources().getString(R.string.pipeMeterrials) + ":" : "";
            text += recordTaskInfo.getTask_meterials();
            data.add(text);
        }
        // Returns an empty list, not null, when the record exists but no switch-and-value pair
        // qualifies.
        return data;
    }

    /**
     * 获取上方项目
     * @param context
     * @param recordTaskInfo
     * @return
     */
    public static List<String> getNormalShowInfoUp(Context context,RecordTaskInfo recordTaskInfo) {
        // Always uses labels and yields zero, one or two entries for name and number; the last
        // entry may then be split in two by checkListLastItem, so callers can receive up to three
        // entries.
        if (recordTaskInfo == null) return null;
        List<String> data = new ArrayList<>();
        // 合并项目
        if (!TextUtils.isEmpty(recordTaskInfo.getTask_name())&&!TextUtils.isEmpty(recordTaskInfo.getTask_num())){
            String text = "";
            text += context.getResources().getString(R.string.taskName)+"/"+context.getResources().getString(R.string.task_id_a)+":";
            text += recordTaskInfo.getTask_name();
            text += "/";
            text += recordTaskInfo.getTask_num();
            data.add(text);
        }else {
            if (!TextUtils.isEmpty(recordTaskInfo.getTask_name())){
                String text = "";
                text += context.getResources().getString(R.string.taskName)+":";
                text += recordTaskInfo.getTask_name();
                data.add(text);
            }
            if (!TextUtils.isEmpty(recordTaskInfo.getTask_num())){
                String text = "";
                text += context.getResources().getString(R.string.task_id_a)+":";
                text += recordTaskInfo.getTask_num();
                data.add(text);
            }
        }
        // Only the final entry is checked for width, so when name and number are separate only the
        // number entry can be split.
        checkListLastItem(data);
        return data;
    }

    /**
     * 获取上方起止井号
     * @param context
     * @param recordTaskInfo
     * @return
     */
    public static List<String> getNormalShowInfoUp2(Context context,RecordTaskInfo recordTaskInfo) {
        // Uses the wellStart and wellEnd label resources, which differ from the task_well_start_a
        // and task_well_end_a labels used elsewhere, and never merges the two into one entry.
        if (recordTaskInfo == null) return null;
        List<String> data = new ArrayList<>();
        if (!TextUtils.isEmpty(recordTaskInfo.getTask_wellStart())){
            String text = "";
            text += context.getResources().getString(R.string.wellStart)+":";
            text += recordTaskInfo.getTask_wellStart();
            data.add(text);
        }
        if (!TextUtils.isEmpty(recordTaskInfo.getTask_wellEnd())){
            String text = "";
            text += context.getResources().getString(R.string.wellEnd)+":";
            text += recordTaskInfo.getTask_wellEnd();
            data.add(text);
        }
        return data;
    }

    /**
     * 获取上方检测人员
     * @param context
     * @param recordTaskInfo
     * @param showTime 是否附加日期占位
     * @return
     */
    public static List<String> getNormalShowInfoUp3(Context context,RecordTaskInfo recordTaskInfo, boolean showTime) {
        // The date entry holds the literal placeholder <TIME> instead of a date, so the caller is
        // expected to replace it; it appears only when both showTime and the video-time preference
        // are true.
        if (recordTaskInfo == null) return null;
        List<String> data = new ArrayList<>();
        if (!TextUtils.isEmpty(recordTaskInfo.getTask_inspector())){
            String text = "";
            text += context.getResources().getString(R.string.inspector)+":";
            text += recordTaskInfo.getTask_inspector();
            data.add(text);
        }
        if (showTime&&SharePreferenceUtils.getIsVideoShowTime()){
            String text = "";
            text += context.getResources().getString(R.string.taskDate)+":";
            text += "<TIME>";
            data.add(text);
        }
        return data;
    }

    /**
     * 获取下方施工单位/施工地点
     * @param context
     * @param recordTaskInfo
     * @return
     */
    public static List<String> getNormalShowInfoBoottom1(Context context,RecordTaskInfo recordTaskInfo) {
        // Lists unit before place, each with its label, and returns an empty list when both are
        // missing.
        if (recordTaskInfo == null) return null;
        List<String> data = new ArrayList<>();
        if (!TextUtils.isEmpty(recordTaskInfo.getTask_unit())){
            String text = "";
            text += context.getResources().getString(R.string.taskUnit)+":";
            text += recordTaskInfo.getTask_unit();
            data.add(text);
        }
        if (!TextUtils.isEmpty(recordTaskInfo.getTask_place())){
            String text = "";
            text += context.getResources().getString(R.string.taskPlace)+":";
            text += recordTaskInfo.getTask_place();
            data.add(text);
        }
        return data;
    }

    /**
     * 获取下方2字段
     * @param context
     * @param recordTaskInfo
     * @param isNeedDn 管径前是否加DN
     * @return
     */
    public static List<String> getNormalShowInfoBoottom2(Context context,RecordTaskInfo recordTaskInfo,boolean isNeedDn) {
        // Entries come in the order direction, pipe kind, materials, radius; isNeedDn only changes
        // whether DN sits between the radius label's colon and the value.
        if (recordTaskInfo == null) return null;
        List<String> data = new ArrayList<>();
        if (!TextUtils.isEmpty(recordTaskInfo.getTask_direction())){
            String text = "";
            text += context.getResources().getString(R.string.taskDirection)+":";
            text += recordTaskInfo.getTask_direction();
            data.add(text);
        }
        if (!TextUtils.isEmpty(recordTaskInfo.getTask_pipeKind())){
            String text = "";
            text += context.getResources().getString(R.string.pipeKind)+":";
            text += recordTaskInfo.getTask_pipeKind();
            data.add(text);
        }
        if (!TextUtils.isEmpty(recordTaskInfo.getTask_meterials())){
            String text = "";
            text += context.getResources().getString(R.string.pipeMeterrials)+":";
            text += recordTaskInfo.getTask_meterials();
            data.add(text);
        }
        if (!TextUtils.isEmpty(recordTaskInfo.getTask_pipeRadius())){
            String text = "";
            if (isNeedDn){
                text += context.getResources().getString(R.string.pipeRadius1)+":"+"DN";
            }else {
                text += context.getResources().getString(R.string.pipeRadius1)+":";
            }
            text += recordTaskInfo.getTask_pipeRadius();
            data.add(text);
        }
        return data;
    }

    /**
     * 末项超出宽度(字号40,宽1600)时拆分为两项
     * @param data
     */
    private static void checkListLastItem(List<String> data) {
        // Needs a non-null list; an empty list is left unchanged.
        if (data.isEmpty()) return;
        // Width is measured with TextMeasureUtil at text size 40 against a limit of 1600, values
        // fixed here and used again in the loop below.
        boolean textWidthOver = TextMeasureUtil.INSTANCE.isTextWidthOver(data.get(data.size() - 1), 40, 1600);
        if (textWidthOver)  {
            String full = data.get(data.size() -1);
            String temp = full;
            String add = "";
            // Each pass cuts sub characters off the end of temp and then raises sub by one, so the
            // total removed grows as 1, 3, 6, 10 and so on; add always holds the part of full
            // after temp, so temp followed by add rebuilds the original text.
            int sub = 1;
            while (TextMeasureUtil.INSTANCE.isTextWidthOver(temp,40,1600)){
                temp = temp.substring(0,temp.length()-sub);
                add = full.substring(temp.length());
                sub ++;
            }
            // The oversized entry is replaced in place by its fitting head and then its remainder,
            // so the list grows by exactly one and order is kept.
            data.remove(data.size() -1);
            data.add(temp);
            data.add(add);
        }
    }

    /**
     * Builds one entry per present field with a short code after each label, such as (JCDD) for
     * place and (GJ/mm) for radius, in the order name, place, date, wells, direction, pipe kind,
     * materials, radius, unit, inspector. Empty builders are never added, and only the name entry
     * can be split for width, because checkListLastItem runs while it is the sole entry.
     */
    public static List<String> getZmRowDataFromRecordTask(Context context,RecordTaskInfo recordTaskInfo,boolean isShowHeadFirstName){
        if (recordTaskInfo == null) return null;
        List<String> data = new ArrayList<>();
        StringBuilder  strname = new StringBuilder();
        // True means empty here as well; when both name and number are empty strname stays empty
        // and the later isEmpty test keeps it out of the list.
        boolean taskName = StringUtils.isStringEmpty(recordTaskInfo.getTask_name());
        boolean taskNum = StringUtils.isStringEmpty(recordTaskInfo.getTask_num());

        if (taskName && taskNum){
        }
        else {
            if (isShowHeadFirstName){
                if(!taskName){
                    strname.append(context.getString(R.string.taskName));
                    if (!taskNum){
                        strname.append("/");
                    }
                }
                if (!taskNum){
                    strname.append(context.getString(R.string.task_id_a));
                }
                // The code suffix is appended once after the combined label, so with both values
                // it reads taskName/task_id_a(RWMC/XX): before the values.
                strname.append("(RWMC/XX)").append(":");
            }
            if (!taskName){
                strname.append(recordTaskInfo.getTask_name());
                if (!taskNum){
                    strname.append("/");
                }
            }
            if (!taskNum){
                strname.append(recordTaskInfo.getTask_num());
            }

        }
        if (!TextUtils.isEmpty(strname.toString())){
            data.add(strname.toString());
        }
        // Called while the list holds at most the name entry, so place and later entries are never
        // split.
        checkListLastItem(data);
        StringBuilder strplace = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_place())) {
            if (isShowHeadFirstName){
                strplace.append(context.getString(R.string.taskPlace)).append("(JCDD)").append(":");
            }
            strplace.append(recordTaskInfo.getTask_place());
            strplace.append(" ");
        }
        if (!TextUtils.isEmpty(strplace.toString())){
            data.add(strplace.toString());
        }
        // Same date step as in getRowDataFromRecordTask: today's date is shown and written back
        // into the record with setTask_date.
        if (SharePreferenceUtils.getIsVideoShowTime()){
            StringBuilder strtime = new StringBuilder();
            String times = TimeUtil.getTimeByModel("yyyy/MM/dd");
            if (!StringUtils.isStringEmpty(times)) {
                if (isShowHeadFirstName){
                    strtime.append(context.getString(R.string.taskDate)).append(":");
                }
                strtime.append(times);
                if (recordTaskInfo != null) recordTaskInfo.setTask_date(times);
            }
            if (!TextUtils.isEmpty(strtime.toString())){
                data.add(strtime.toString());
            }
        }
        StringBuilder strWellStartEnd = new StringBuilder();
        boolean wellStart = StringUtils.isStringEmpty(recordTaskInfo.getTask_wellStart());
        boolean wellEnd = StringUtils.isStringEmpty(recordTaskInfo.getTask_wellEnd());
        // Each well carries its own label; the " - " separator is added only together with the end
        // label, so with labels off a start of W1 and end of W2 join directly as W1W2.
        if (!wellStart||!wellEnd){
            if(!wellStart){
                if (isShowHeadFirstName){
                    strWellStartEnd.append(context.getString(R.string.task_well_start_a)).append(":");
                }
                strWellStartEnd.append(recordTaskInfo.getTask_wellStart());
            }
            if (!wellEnd){
                if (isShowHeadFirstName){
                    strWellStartEnd.append(" - ").append(context.getString(R.string.task_well_end_a)).append(":");
                }
                strWellStartEnd.append(recordTaskInfo.getTask_wellEnd());
            }
        }
        if (!TextUtils.isEmpty(strWellStartEnd.toString())){
            data.add(strWellStartEnd.toString());
        }
        StringBuilder strdirection = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_direction())) {
            if (isShowHeadFirstName){
                strdirection.append(context.getString(R.string.taskDirection)).append("(JCFX)").append(":");
            }
            strdirection.append(recordTaskInfo.getTask_direction());
        }
        if (!TextUtils.isEmpty(strdirection.toString())){
            data.add(strdirection.toString());
        }
        StringBuilder strPipeKind = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_pipeKind())) {
            if (isShowHeadFirstName){
                strPipeKind.append(context.getString(R.string.pipeKind)).append("(GDLX)").append(":");
            }
            strPipeKind.append(recordTaskInfo.getTask_pipeKind());
        }
        if (!TextUtils.isEmpty(strPipeKind.toString())){
            data.add(strPipeKind.toString());
        }
        StringBuilder strPipeMeterrial = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_meterials())) {
            if (isShowHeadFirstName){
                strPipeMeterrial.append(context.getString(R.string.pipeMeterrials)).append("(GC)").append(":");
            }
            strPipeMeterrial.append(recordTaskInfo.getTask_meterials()).append(" ");
        }
        if (!TextUtils.isEmpty(strPipeMeterrial.toString())){
            data.add(strPipeMeterrial.toString());
        }
        StringBuilder strPipeRadius = new StringBuilder();
        // The radius value is added without a DN prefix; the mm unit appears only inside the
        // label.
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_pipeRadius())) {
            if (isShowHeadFirstName){
                strPipeRadius.append(context.getString(R.string.pipeRadius1)).append("(GJ/mm)").append(":");
            }
            strPipeRadius.append(recordTaskInfo.getTask_pipeRadius());
        }
        if (!TextUtils.isEmpty(strPipeRadius.toString())){
            data.add(strPipeRadius.toString());
        }
        // Unit and materials values keep a trailing space, while the other entries do not.
        StringBuilder strunit = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_unit())) {
            if (isShowHeadFirstName){
                strunit.append(context.getString(R.string.taskUnit)).append(":");
            }
            strunit.append(recordTaskInfo.getTask_unit()).append(" ");
        }
        if (!TextUtils.isEmpty(strunit.toString())){
            data.add(strunit.toString());
        }
        StringBuilder strInspector = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_inspector())) {
            if (isShowHeadFirstName){
                strInspector.append(context.getString(R.string.inspector)).append(":");
            }
            strInspector.append(recordTaskInfo.getTask_inspector());
        }
        if (!TextUtils.isEmpty(strInspector.toString())){
            data.add(strInspector.toString());
        }
        return data;
    }

    /**
     * 获取默认的所有信息
     * @param context
     * @param recordTaskInfo
     * @param isShowHeadFirstName
     * @return
     */
    public static List<String> getDefaultDataFromRecordTask(Context context,RecordTaskInfo recordTaskInfo,boolean isShowHeadFirstName) {
        // Gives the same field order as getZmRowDataFromRecordTask but with plain labels and no
        // code suffixes; only the name entry can be split by checkListLastItem.
        if (recordTaskInfo == null) return null;
        List<String> data = new ArrayList<>();
        StringBuilder  strname = new StringBuilder();
        boolean taskName = StringUtils.isStringEmpty(recordTaskInfo.getTask_name());
        boolean taskNum = StringUtils.isStringEmpty(recordTaskInfo.getTask_num());

        if (taskName && taskNum){
        }
        else {
            if (isShowHeadFirstName){
                if(!taskName){
                    strname.append(context.getString(R.string.taskName));
                    if (!taskNum){
                        strname.append("/");
                    }
                }
                if (!taskNum){
                    strname.append(context.getString(R.string.task_id_a));
                }
                strname.append(":");
            }
            if (!taskName){
                strname.append(recordTaskInfo.getTask_name());
                if (!taskNum){
                    strname.append("/");
                }
            }
            if (!taskNum){
                strname.append(recordTaskInfo.getTask_num());
            }

        }
        if (!TextUtils.isEmpty(strname.toString())){
            data.add(strname.toString());
        }
        // Runs before any other entry is added, so only a long combined name/number entry is
        // split.
        checkListLastItem(data);
        StringBuilder strplace = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_place())) {
            if (isShowHeadFirstName){
                strplace.append(context.getString(R.string.taskPlace)).append(":");
            }
            strplace.append(recordTaskInfo.getTask_place());
            strplace.append(" ");
        }
        if (!TextUtils.isEmpty(strplace.toString())){
            data.add(strplace.toString());
        }
        // When the video-time preference is on and TimeUtil returns a non-empty date, that date is
        // added as its own entry and stored into the record.
        if (SharePreferenceUtils.getIsVideoShowTime()){
            StringBuilder strtime = new StringBuilder();
            String times = TimeUtil.getTimeByModel("yyyy/MM/dd");
            if (!StringUtils.isStringEmpty(times)) {
                if (isShowHeadFirstName){
                    strtime.append(context.getString(R.string.taskDate)).append(":");
                }
                strtime.append(times);
                if (recordTaskInfo != null) recordTaskInfo.setTask_date(times);
            }
            if (!TextUtils.isEmpty(strtime.toString())){
                data.add(strtime.toString());
            }
        }
        StringBuilder strWellStartEnd = new StringBuilder();
        boolean wellStart = StringUtils.isStringEmpty(recordTaskInfo.getTask_wellStart());
        boolean wellEnd = StringUtils.isStringEmpty(recordTaskInfo.getTask_wellEnd());
        // The combined start-end label is used whenever either well exists, and the start value is
        // always followed by a hyphen; with only start W1 the value reads W1-, and with only end
        // W2 it reads W2.
        if (!wellStart||!wellEnd){
            if (isShowHeadFirstName){
                strWellStartEnd.append(context.getString(R.string.task_well_start_a)).append("-").append(context.getString(R.string.task_well_end_a)).append(":");
            }
            if(!wellStart){
                strWellStartEnd.append(recordTaskInfo.getTask_wellStart()).append("-");
            }
            if (!wellEnd){
                strWellStartEnd.append(recordTaskInfo.getTask_wellEnd());
            }
        }
        if (!TextUtils.isEmpty(strWellStartEnd.toString())){
            data.add(strWellStartEnd.toString());
        }
        StringBuilder strdirection = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_direction())) {
            if (isShowHeadFirstName){
                strdirection.append(context.getString(R.string.taskDirection)).append(":");
            }
            strdirection.append(recordTaskInfo.getTask_direction());
        }
        if (!TextUtils.isEmpty(strdirection.toString())){
            data.add(strdirection.toString());
        }
        StringBuilder strPipeKind = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_pipeKind())) {
            if (isShowHeadFirstName){
                strPipeKind.append(context.getString(R.string.pipeKind)).append(":");
            }
            strPipeKind.append(recordTaskInfo.getTask_pipeKind());
        }
        if (!TextUtils.isEmpty(strPipeKind.toString())){
            data.add(strPipeKind.toString());
        }
        StringBuilder strPipeMeterrial = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_meterials())) {
            if (isShowHeadFirstName){
                strPipeMeterrial.append(context.getString(R.string.pipeMeterrials)).append(":");
            }
            strPipeMeterrial.append(recordTaskInfo.getTask_meterials()).append(" ");
        }
        if (!TextUtils.isEmpty(strPipeMeterrial.toString())){
            data.add(strPipeMeterrial.toString());
        }
        StringBuilder strPipeRadius = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_pipeRadius())) {
            if (isShowHeadFirstName){
                strPipeRadius.append(context.getString(R.string.pipeRadius1)).append(":");
            }
            // DN is added to the value itself, so it appears whether or not labels are shown, for
            // example DN300.
            strPipeRadius.append("DN").append(recordTaskInfo.getTask_pipeRadius());
        }
        if (!TextUtils.isEmpty(strPipeRadius.toString())){
            data.add(strPipeRadius.toString());
        }
        StringBuilder strunit = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_unit())) {
            if (isShowHeadFirstName){
                strunit.append(context.getString(R.string.taskUnit)).append(":");
            }
            strunit.append(recordTaskInfo.getTask_unit()).append(" ");
        }
        if (!TextUtils.isEmpty(strunit.toString())){
            data.add(strunit.toString());
        }
        StringBuilder strInspector = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_inspector())) {
            if (isShowHeadFirstName){
                strInspector.append(context.getString(R.string.inspector)).append(":");
            }
            strInspector.append(recordTaskInfo.getTask_inspector());
        }
        if (!TextUtils.isEmpty(strInspector.toString())){
            data.add(strInspector.toString());
        }
        // Returns an empty list when the record exists but every field is empty and the date is
        // off.
        return data;
    }


    /**
     * 获取本地信息表头所有字段
     * @param recordTaskInfo
     * @param isShowHeadFirstName
     * @param context
     * @return
     */
    public static RecordHeadInfo getReocrdHeadAll(RecordTaskInfo recordTaskInfo, boolean isShowHeadFirstName, Context context){
        // Fills each RecordHeadInfo field with its own formatted string, using an empty string for
        // missing values, so no setter receives null.
        if (recordTaskInfo == null) return null;
        RecordHeadInfo info = new RecordHeadInfo();
        info.setName(itemReocrdTaskProjName(recordTaskInfo,isShowHeadFirstName,context));
        info.setPlace(itemRecordTaskPlace(recordTaskInfo,isShowHeadFirstName,context));
        // Only the date label and colon are stored in dateHead; the date itself is not put into
        // the holder or written into the record here, and dateHead is left unset when the
        // preference is off.
        if (SharePreferenceUtils.getIsVideoShowTime()){
            StringBuilder sb = new StringBuilder();
            String times = TimeUtil.getTimeByModel("yyyy/MM/dd");
            if (!StringUtils.isStringEmpty(times)) {
                if (isShowHeadFirstName){
                    sb.append(context.getString(R.string.taskDate)).append(":");
                }

            }
            info.setDateHead(sb.toString());
        }
        // Start and end wells are kept in separate fields through the shared item helpers, so
        // their labels match those used by itemRecordTaskWellStart and itemRecordTaskWellEnd.
        info.setPipeStart(itemRecordTaskWellStart(recordTaskInfo,isShowHeadFirstName,context));
        info.setPipeEnd(itemRecordTaskWellEnd(recordTaskInfo,isShowHeadFirstName,context));

        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_direction())) {
            if (isShowHeadFirstName){
                sb.append(context.getString(R.string.taskDirection)).append(":");
            }
            sb.append(recordTaskInfo.getTask_direction());
        }
        info.setPipeDirection(sb.toString());
        StringBuilder sb2 = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_pipeKind())) {
            if (isShowHeadFirstName){
                sb2.append(context.getString(R.string.pipeKind)).append(":");
            }
            sb2.append(recordTaskInfo.getTask_pipeKind());
        }
        info.setPipeType(sb2.toString());
        StringBuilder sb3 = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_meterials())) {
            if (isShowHeadFirstName){
                sb3.append(context.getString(R.string.pipeMeterrials)).append(":");
            }
            sb3.append(recordTaskInfo.getTask_meterials()).append(" ");
        }
        info.setPipeMeterials(sb3.toString());
        StringBuilder sb4 = new StringBuilder();
        // Pipe diameter is stored without a DN prefix, while unit and materials keep a trailing
        // space.
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_pipeRadius())) {
            if (isShowHeadFirstName){
                sb4.append(context.getString(R.string.pipeRadius1)).append(":");
            }
            sb4.append(recordTaskInfo.getTask_pipeRadius());
        }
        info.setPipeDiameter(sb4.toString());
        StringBuilder sb5 = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_unit())) {
            if (isShowHeadFirstName){
                sb5.append(context.getString(R.string.taskUnit)).append(":");
            }
            sb5.append(recordTaskInfo.getTask_unit()).append(" ");
        }
        info.setUnit(sb5.toString());
        StringBuilder sb6 = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_inspector())) {
            if (isShowHeadFirstName){
                sb6.append(context.getString(R.string.inspector)).append(":");
            }
            sb6.append(recordTaskInfo.getTask_inspector());
        }
        info.setInspetor(sb6.toString());



        return info;
    }

    /**
     * Returns the end well with an optional task_well_end_a label, or an empty string when the
     * value is empty; a null record is not checked and causes a NullPointerException.
     */
    public static String itemRecordTaskWellEnd(RecordTaskInfo recordTaskInfo, boolean isShowHeadFirstName, Context context) {
        StringBuilder sb3 = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_wellEnd())) {
            if (isShowHeadFirstName){
                sb3.append(context.getString(R.string.task_well_end_a)).append(":");
            }
            sb3.append(recordTaskInfo.getTask_wellEnd());
        }
        return sb3.toString();
    }

    /**
     * Returns the start well with an optional task_well_start_a label, or an empty string; like
     * its partner it needs a non-null record.
     */
    public static String itemRecordTaskWellStart(RecordTaskInfo recordTaskInfo, boolean isShowHeadFirstName, Context context) {
        StringBuilder sb2 = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_wellStart())) {
            if (isShowHeadFirstName){
                sb2.append(context.getString(R.string.task_well_start_a)).append(":");
            }
            sb2.append(recordTaskInfo.getTask_wellStart());
        }
        return sb2.toString();
    }


    /**
     * Returns the place with an optional label and a trailing space, or an empty string when place
     * is empty.
     */
    public static String itemRecordTaskPlace(RecordTaskInfo recordTaskInfo,  boolean isShowHeadFirstName, Context context) {
        StringBuilder sb3 = new StringBuilder();
        if (!StringUtils.isStringEmpty(recordTaskInfo.getTask_place())) {
            if (isShowHeadFirstName){
                sb3.append(context.getString(R.string.taskPlace)).append(":");
            }
            sb3.append(recordTaskInfo.getTask_place());
            sb3.append(" ");
        }
        return sb3.toString();
    }

        /**
         * Same label logic as the name row elsewhere, but the two values are joined by a hyphen
         * rather than a slash, so name A and number 7 give A-7 while the label still reads
         * taskName/task_id_a.
         */
        public static String itemReocrdTaskProjName(RecordTaskInfo recordTaskInfo, boolean isShowHeadFirstName, Context context) {
            StringBuilder  sb = new StringBuilder();
            boolean taskName = StringUtils.isStringEmpty(recordTaskInfo.getTask_name());
            boolean taskNum = StringUtils.isStringEmpty(recordTaskInfo.getTask_num());

            if (taskName && taskNum){
            }
            else {
                if (isShowHeadFirstName){
                    if(!taskName){
                        sb.append(context.getString(R.string.taskName));
                        if (!taskNum){
                            sb.append("/");
                        }
                    }
                    if (!taskNum){
                        sb.append(context.getString(R.string.task_id_a));
                    }
                    sb.append(":");
                }
                if (!taskName){
                    sb.append(recordTaskInfo.getTask_name());
                    if (!taskNum){
                        sb.append("-");
                    }
                }
                if (!taskNum){
                    sb.append(recordTaskInfo.getTask_num());
                }

            }
        return sb.toString();
    }

    /**
     * Builds the single bottom status line. The parts come in a fixed order: an inactive notice,
     * distance, crawler speed, location and slope. Every part except the inactive notice needs a
     * non-null context. Speed and slope also depend on their preference switches.
     */
    public static String getBottomStr(Context context, String mDistanceStr, float mDisatancSpeed, double mLatitude, double mLontitude, float poseSlope) {
        StringBuilder stringBuilder = new StringBuilder();
        // The inactive notice comes from the application-wide context, so it is added even when
        // the context argument is null.
        if (!AppEngin.DEV_IS_REGISTER) {
            stringBuilder.append(BaseApplication.context().getString(R.string.main_inactive));
        }
        // Distance is added as the distance_e label, the given string and an M suffix, with no
        // leading space, so distance "12.3" shows as that label followed by 12.3M.
        if (!TextUtils.isEmpty(mDistanceStr)&&!mDistanceStr.equals("")&&context!=null) {
            stringBuilder.append(context.getString(R.string.distance_e));
            stringBuilder.append(mDistanceStr);
            stringBuilder.append("M");
        }
        // Speed is passed to NumberUtil.getDecimalDit with 100 before the M/S suffix, and a space
        // separates it from whatever came before.
        if (SharePreferenceUtils.getIsShowCrawlerSpeed()&&context!=null){
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.crawlerSpeed));
            stringBuilder.append(NumberUtil.getDecimalDit(mDisatancSpeed,100)).append("M/S");
        }

        // Location is hidden when either value is zero or the -1 that marks GPS off, so negative
        // coordinates are printed. Longitude is written before latitude.
        if (mLatitude!=0&&mLontitude!=0&&mLatitude!=-1&&mLontitude!=-1&&context!=null) {
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.location_e));
            stringBuilder.append(mLontitude);
            stringBuilder.append(",");
            stringBuilder.append(mLatitude);
        }

        // The slope float is added as Java prints it, with no rounding or unit suffix.
        if (SharePreferenceUtils.getIsShowPicthAngle()&&context!=null) {
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.slope));
            stringBuilder.append(poseSlope);
        }
        // Returns an empty string when the device is registered, the distance is empty, the
        // switches are off and the location is hidden.
        return stringBuilder.toString();
    }

}
