/*
 * Stores on/off flags that decide whether each input field of the add-task form is shown, each
 * under its own key in the application-wide shared preferences. Every getter reads its key with a
 * fixed default. Every setter writes with commit(), which saves synchronously, so a read right
 * after a set sees the new value. Instances hold only key names, so all instances read and write
 * the same stored values.
 */
package com.alratia.robot.utils;

import com.alratia.robot.base.BaseApplication;

/**
 * 用于保存一些配置的共享参数存储
 */
public class HeadSharePreferenceUtil {

    /**
     * Each preference key equals its field name, so changing a value here leaves flags already
     * saved under the old key unread.
     */
    private String isAddTaskName = "isAddTaskName";
    private String isAddTaskNum = "isAddTaskNum";
    private String isAddTaskPlace = "isAddTaskPlace";
    private String isAddTaskUnit = "isAddTaskUnit";
    private String isAddTaskDirection = "isAddTaskDirection";
    private String isAddTaskPeople = "isAddTaskPeople";
    private String isAddTaskStartWell = "isAddTaskStartWell";
    private String isAddTaskEndWell = "isAddTaskEndWell";
    private String isAddTaskPipeKind = "isAddTaskPipeKind";

    private String isAddTaskPipeMetric = "isAddTaskPipeMetric";

    private String isAddTaskPipeRadius = "isAddTaskPipeRadius";


    //任务名称填写框是否显示
    public boolean getIsAddTaskName() {
        // Defaults to true, so the name field is shown until it is switched off.
        return BaseApplication.getSharedPreferences().getBoolean(isAddTaskName, true);
    }

    public void setIsAddTaskName(boolean isAddTaskNameBoolean) {
        // commit() writes to disk on the calling thread, and its boolean result is ignored here.
        BaseApplication.getSharedPreferences().edit().putBoolean(isAddTaskName, isAddTaskNameBoolean).commit();
    }

    //任务编号填写框是否显示
    public boolean getIsAddTaskNum() {
        return BaseApplication.getSharedPreferences().getBoolean(isAddTaskNum, true);
    }

    public void setIsAddTaskNum(boolean getIsAddTaskNumBoolean) {
        BaseApplication.getSharedPreferences().edit().putBoolean(isAddTaskNum, getIsAddTaskNumBoolean).commit();
    }

    //地点填写框是否显示
    public boolean getIsAddTaskPlace() {
        // Unlike name and number, place defaults to false and stays hidden until set.
        return BaseApplication.getSharedPreferences().getBoolean(isAddTaskPlace, false);
    }

    public void setIsAddTaskPlace(boolean getIsAddTaskPlaceBoolean) {
        BaseApplication.getSharedPreferences().edit().putBoolean(isAddTaskPlace, getIsAddTaskPlaceBoolean).commit();
    }

    //单位填写框是否显示
    public boolean getIsAddTaskUnit() {
        return BaseApplication.getSharedPreferences().getBoolean(isAddTaskUnit, false);
    }

    public void setIsAddTaskUnit(boolean getIsAddTaskUnitBoolean) {
        BaseApplication.getSharedPreferences().edit().putBoolean(isAddTaskUnit, getIsAddTaskUnitBoolean).commit();
    }

    // 查看方向填写框是否显示
    public boolean getIsAddTaskDirection() {
        return BaseApplication.getSharedPreferences().getBoolean(isAddTaskDirection, false);
    }

    public void setIsAddTaskDirection(boolean getIsAddTaskDirectionBoolean) {
        BaseApplication.getSharedPreferences().edit().putBoolean(isAddTaskDirection, getIsAddTaskDirectionBoolean).commit();
    }

    // 记录人员姓名填写框是否显示
    public boolean getIsAddTaskPeople() {
        return BaseApplication.getSharedPreferences().getBoolean(isAddTaskPeople, false);
    }

    public void setIsAddTaskPeople(boolean getIsAddTaskPeopleBoolean) {
        BaseApplication.getSharedPreferences().edit().putBoolean(isAddTaskPeople, getIsAddTaskPeopleBoolean).commit();
    }

    // 起始井编号填写框是否显示
    public boolean getIsAddTaskStartWell() {
        // Start and end well numbers both default to shown.
        return BaseApplication.getSharedPreferences().getBoolean(isAddTaskStartWell, true);
    }

    public void setIsAddTaskStartWell(boolean getIsAddTaskStartWellBoolean) {
        BaseApplication.getSharedPreferences().edit().putBoolean(isAddTaskStartWell, getIsAddTaskStartWellBoolean).commit();
    }

    //  结束井编号填写框是否显示
    public boolean getIsAddTaskEndWell() {
        return BaseApplication.getSharedPreferences().getBoolean(isAddTaskEndWell, true);
    }

    public void setIsAddTaskEndWell(boolean getIsAddTaskEndWellBoolean) {
        BaseApplication.getSharedPreferences().edit().putBoolean(isAddTaskEndWell, getIsAddTaskEndWellBoolean).commit();
    }

    //   管道材质填写框是否显示
    public boolean getIsAddTaskPipeKind() {
        // Hidden by default, like place, unit, direction and people.
        return BaseApplication.getSharedPreferences().getBoolean(isAddTaskPipeKind, false);
    }

    public void setIsAddTaskPipeKind(boolean getIsAddTaskPipeKindBoolean) {
        BaseApplication.getSharedPreferences().edit().putBoolean(isAddTaskPipeKind, getIsAddTaskPipeKindBoolean).commit();
    }

    //   管道计量填写框是否显示

    public boolean getIsAddTaskPipeMetric() {
        // Hidden by default, whereas the radius below defaults to shown.
        return BaseApplication.getSharedPreferences().getBoolean(isAddTaskPipeMetric, false);
    }

    public void setIsAddTaskPipeMetric(boolean isAddTaskPipeMetric) {
        // this. is needed because the parameter shares the key field's name; without it the
        // boolean parameter would be passed as the key and the call would not compile.
        BaseApplication.getSharedPreferences().edit().putBoolean(this.isAddTaskPipeMetric, isAddTaskPipeMetric).commit();
    }

    //   管道半径填写框是否显示

    public boolean getIsAddTaskPipeRadius() {
        // Defaults to true, the fifth and last flag that does so after name, number, start well
        // and end well.
        return BaseApplication.getSharedPreferences().getBoolean(isAddTaskPipeRadius, true);
    }

    public void setIsAddTaskPipeRadius(boolean isAddTaskPipeRadius) {
        // Same shadowing as the metric setter: this. selects the key string, and the bare name is
        // the new value.
        BaseApplication.getSharedPreferences().edit().putBoolean(this.isAddTaskPipeRadius, isAddTaskPipeRadius).commit();
    }


}
