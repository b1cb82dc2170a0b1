/*
 * Builds a recording file name from the fields of a RecordTaskInfo, in the order given by the
 * digit string stored as the file rule in preferences. Each rule character selects one field
 * through getNamePartByChar, which replaces characters not allowed in file names with '-'. The
 * parts are joined with underscores, and if the joined name reaches 175 bytes it is rebuilt with
 * each part cut to at most 50 bytes. A TimeUtil.getTimeNum timestamp always ends the name, and all
 * spaces are removed.
 */
package com.alratia.robot.utils;

import android.text.TextUtils;

import com.alratia.robot.model.RecordTaskInfo;

/**
 * description：文件命名规则类
 */
public class RecordFileNameUtil {

    public static String getRecorFileName(RecordTaskInfo recordTaskInfo) {
        StringBuilder stringBuilder = new StringBuilder();

        if (recordTaskInfo != null) {
            String fileRule = SharePreferenceUtils.getFileRule();
            if (!TextUtils.isEmpty(fileRule)) {
                char[] chars = fileRule.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    String value = getNamePartByChar(chars[i], recordTaskInfo, false);
                    // The separator depends on whether anything has been written yet: empty
                    // leading parts add nothing, but an empty part after a written one gives a
                    // double underscore, e.g. rule "125" with an empty number gives "name__place".
                    if (TextUtils.isEmpty(stringBuilder.toString())) {
                        stringBuilder.append(value);
                    } else {
                        stringBuilder.append("_");
                        stringBuilder.append(value);
                    }
                }
            }

            String tempName = stringBuilder.toString();
            if (!TextUtils.isEmpty(tempName)) {
                // getBytes uses the platform charset, which is UTF-8 on Android, so each Chinese
                // character counts three bytes toward the threshold.
                byte[] temp = tempName.getBytes();

                if (temp.length >= 175) {// 名称过长时，每部分限制在50字节内重新生成
                    // The name is rebuilt from scratch so that each part is cut on its own; with
                    // many parts the result can still exceed 175 bytes, e.g. eight parts of 50
                    // bytes.
                    stringBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(fileRule)) {
                        char[] chars = fileRule.toCharArray();
                        for (int i = 0; i < chars.length; i++) {
                            String value = getNamePartByChar(chars[i], recordTaskInfo, true);
                            if (TextUtils.isEmpty(stringBuilder.toString())) {
                                stringBuilder.append(value);
                            } else {
                                stringBuilder.append("_");
                                stringBuilder.append(value);
                            }
                        }
                    }
                }
            }
        }

        // The underscore before the timestamp is added only when some part was written; a null
        // record or an empty rule yields just the timestamp.
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            stringBuilder.append("_");
        }

        stringBuilder.append(TimeUtil.getTimeNum());

        String ret = stringBuilder.toString();
        // Spaces are stripped only after assembly, so they still count toward the 175-byte check.
        ret = ret.replaceAll(" ", "");
        return ret;
    }

    /**
     * 根据字符和记录的信息，生成文件名的一部分。
     *
     * @param namePart 用于生成文件名的部分标识字符。
     * @param record   包含文件名生成所需信息的记录对象。
     * @param isCut50  是否需要截取字符串长度为50。
     * @return 返回生成的文件名的一部分。
     */
    private static String getNamePartByChar(char namePart, RecordTaskInfo record, boolean isCut50) {
        String result = "";
        // Rule digits 1 to 8 select fields; any other character yields an empty part.
        switch (namePart) {
            case '1':
                result = record.getTask_name();
                break;
            case '2':
                result = record.getTask_num();
                break;
            case '3':
                String well_qidian = record.getTask_wellStart();
                String well_zhongdian = record.getTask_wellEnd();
                StringBuilder builder = new StringBuilder();
                if (well_qidian != null && !TextUtils.isEmpty(well_qidian)) {
                    builder.append(well_qidian);
                }

                // Start and end wells are joined with an underscore only when both are present.
                if (well_zhongdian != null && !TextUtils.isEmpty(well_zhongdian)) {
                    if (!TextUtils.isEmpty(well_qidian)) {
                        builder.append("_");
                    }
                    builder.append(well_zhongdian);
                }
                result = builder.toString();

                break;
            case '4':
                result = record.getTask_pipeRadius();
                break;
            case '5':
                result = record.getTask_place();
                break;
            case '6':
                result = record.getTask_direction();
                break;
            case '7':
                result = record.getTask_pipeKind();
                break;
            case '8':
                result = record.getTask_meterials();
                break;
            default:
                break;
        }

        if (result != null && !TextUtils.isEmpty(result)) {
            // replaceAll takes a regex, so the backslash, |, * and ? are escaped; the contains
            // checks only avoid needless regex calls.
            if (result.contains("/")) {
                result = result.replaceAll("/", "-");
            }
            if (result.contains("\\")) {
                result = result.replaceAll("\\\\", "-");
            }
            if (result.contains("|")) {
                result = result.replaceAll("\\|", "-");
            }
            if (result.contains("*")) {
                result = result.replaceAll("\\*", "-");
            }
            if (result.contains(":")) {
                result = result.replaceAll(":", "-");
            }
            if (result.contains(";")) {
                result = result.replaceAll(";", "-");
            }
            if (result.contains("?")) {
                result = result.replaceAll("\\?", "-");
            }
            if (result.contains("\"")) {
                result = result.replaceAll("\"", "-");
            }
            if (result.contains("<")) {
                result = result.replaceAll("<", "-");
            }
            if (result.contains(">")) {
                result = result.replaceAll(">", "-");
            }
        }

        if (isCut50 && result != null && !TextUtils.isEmpty(result)) {
            // One char is dropped at a time until the encoded length is at most 50 bytes; e.g. 20
            // three-byte chars (60 bytes) shrink to 16 chars (48 bytes).
            while (result.getBytes().length > 50) {
                result = result.substring(0, result.length() - 1);
            }
        }

        // A null getter result ends as an empty part, so callers never append null.
        if (result == null) {
            result = "";
        }
        return result;
    }
}
