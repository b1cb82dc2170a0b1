/*
 * A snapshot of a recording task taken when a recording is saved. The task's id, header and site
 * fields are passed in one constructor call together with the recording path and the save time.
 * Every field is private and set only by the constructor, so an instance does not change after it
 * is built.
 */
package com.alratia.robot.model;

/**
 * 录像结束时保存的任务记录（任务信息 + 录像文件路径 + 保存时间）。
 */
public class TaskRmemberInfo {
    private int taskId;
    private String task_num;
    private String task_name;
    private String task_place;
    private String task_wellStart;
    private String task_wellEnd;
    private String task_direction;
    private String task_pipeKind;
    private String task_meterials;
    private String task_pipeRadius;
    private String task_unit;
    private String task_inspector;
    private String placeImportance;
    private String soilInfluence;
    private String pipeLength;
    private String startWellDepth;
    private String endWellDepth;
    /**
     * recordPath and saveTime are the only fields not taken from the task itself; saveTime is
     * text, so its format comes from the caller.
     */
    private String recordPath;
    private String saveTime;

    /**
     * Nineteen positional parameters follow the int id, eighteen of them strings, so swapping two
     * arguments still compiles and stores values in the wrong fields; callers must keep this exact
     * order.
     */
    public TaskRmemberInfo(int taskId, String task_num, String task_name, String task_place, String task_wellStart,
                           String task_wellEnd, String task_direction, String task_pipeKind, String task_meterials,
                           String task_pipeRadius, String task_unit, String task_inspector, String placeImportance,
                           String soilInfluence, String pipeLength, String startWellDepth, String endWellDepth,
                           String recordPath, String saveTime) {
        this.taskId = taskId;
        this.task_num = task_num;
        this.task_name = task_name;
        this.task_place = task_place;
        this.task_wellStart = task_wellStart;
        this.task_wellEnd = task_wellEnd;
        this.task_direction = task_direction;
        this.task_pipeKind = task_pipeKind;
        this.task_meterials = task_meterials;
        this.task_pipeRadius = task_pipeRadius;
        this.task_unit = task_unit;
        this.task_inspector = task_inspector;
        this.placeImportance = placeImportance;
        this.soilInfluence = soilInfluence;
        this.pipeLength = pipeLength;
        this.startWellDepth = startWellDepth;
        this.endWellDepth = endWellDepth;
        this.recordPath = recordPath;
        this.saveTime = saveTime;
    }
}
