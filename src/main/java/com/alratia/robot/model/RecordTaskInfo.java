/*
 * Holds the header data of one recording task as an int id and eighteen text fields, read and
 * written only through getters and setters. The same task and site fields also appear in
 * TaskRmemberInfo, where a record path and a save time are added to them; task_date and powerState
 * exist only here. VideoInfo keeps one of these as the task behind a video.
 */
package com.alratia.robot.model;

/**
 * 录像任务信息（工程/管段的表头数据）。
 */
public class RecordTaskInfo {
    /**
     * id is an int that defaults to 0, so this class alone cannot tell an unset id from an id of
     * 0.
     */
    private int id;
    private String task_num;
    private String task_name;
    private String task_place;
    private String task_wellStart;
    private String task_wellEnd;
    private String task_direction;
    private String task_pipeKind;
    private String task_meterials;
    /**
     * Stored as text like every other measure here; pipeLength and the two well depths below
     * follow the same rule, so arithmetic on them needs parsing first.
     */
    private String task_pipeRadius;
    private String task_unit;
    private String task_inspector;
    /**
     * task_date is a String, so its format is whatever the writer used, and sorting on it follows
     * text order, not time order.
     */
    private String task_date;
    /**
     * These site fields lack the task_ prefix but belong to the same task record, and their
     * accessor names follow the field names exactly.
     */
    private String placeImportance;
    private String soilInfluence;
    private String pipeLength;
    private String startWellDepth;
    private String endWellDepth;
    /**
     * powerState is text rather than a flag, so its allowed values are set by the code that writes
     * it.
     */
    private String powerState;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTask_num() { return task_num; }
    public void setTask_num(String task_num) { this.task_num = task_num; }
    public String getTask_name() { return task_name; }
    public void setTask_name(String task_name) { this.task_name = task_name; }
    public String getTask_place() { return task_place; }
    public void setTask_place(String task_place) { this.task_place = task_place; }
    public String getTask_wellStart() { return task_wellStart; }
    public void setTask_wellStart(String task_wellStart) { this.task_wellStart = task_wellStart; }
    public String getTask_wellEnd() { return task_wellEnd; }
    public void setTask_wellEnd(String task_wellEnd) { this.task_wellEnd = task_wellEnd; }
    public String getTask_direction() { return task_direction; }
    public void setTask_direction(String task_direction) { this.task_direction = task_direction; }
    public String getTask_pipeKind() { return task_pipeKind; }
    public void setTask_pipeKind(String task_pipeKind) { this.task_pipeKind = task_pipeKind; }
    public String getTask_meterials() { return task_meterials; }
    public void setTask_meterials(String task_meterials) { this.task_meterials = task_meterials; }
    public String getTask_pipeRadius() { return task_pipeRadius; }
    public void setTask_pipeRadius(String task_pipeRadius) { this.task_pipeRadius = task_pipeRadius; }
    public String getTask_unit() { return task_unit; }
    public void setTask_unit(String task_unit) { this.task_unit = task_unit; }
    public String getTask_inspector() { return task_inspector; }
    public void setTask_inspector(String task_inspector) { this.task_inspector = task_inspector; }
    public String getTask_date() { return task_date; }
    public void setTask_date(String task_date) { this.task_date = task_date; }
    public String getPlaceImportance() { return placeImportance; }
    public void setPlaceImportance(String placeImportance) { this.placeImportance = placeImportance; }
    public String getSoilInfluence() { return soilInfluence; }
    public void setSoilInfluence(String soilInfluence) { this.soilInfluence = soilInfluence; }
    public String getPipeLength() { return pipeLength; }
    public void setPipeLength(String pipeLength) { this.pipeLength = pipeLength; }
    public String getStartWellDepth() { return startWellDepth; }
    public void setStartWellDepth(String startWellDepth) { this.startWellDepth = startWellDepth; }
    public String getEndWellDepth() { return endWellDepth; }
    public void setEndWellDepth(String endWellDepth) { this.endWellDepth = endWellDepth; }
    public String getPowerState() { return powerState; }
    public void setPowerState(String powerState) { this.powerState = powerState; }
}
