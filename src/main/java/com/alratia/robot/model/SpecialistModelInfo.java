/*
 * One row of a device status list. The four constructors chain into the six-argument one, and each
 * adds options on top of it: a unit string, then a flag to hide the min/max values with a message,
 * then a state string and an abnormal flag. Fields cannot change after construction, and any field
 * the chosen constructor does not set keeps its default: an empty message and unit, a null state
 * and false flags.
 */
package com.alratia.robot.model;

/**
 * 设备状态列表的一行：设备、数据项、当前值与上下限，或只显示一条信息。
 */
public class SpecialistModelInfo {
    private String device;
    private String dataStyle;
    /**
     * currentValue is an Object, so a reader must check its runtime type before formatting it next
     * to the float bounds.
     */
    private Object currentValue;
    private float minValue;
    private float maxValue;
    private boolean showSet;
    private boolean notShowMaxMin;
    private String message = "";
    private String unitStr = "";
    private String stateStr;
    private boolean abnormal;

    public SpecialistModelInfo(String device, String dataStyle, Object currentValue, float minValue, float maxValue,
                               boolean showSet) {
        this.device = device;
        this.dataStyle = dataStyle;
        this.currentValue = currentValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.showSet = showSet;
    }

    public SpecialistModelInfo(String device, String dataStyle, Object currentValue, float minValue, float maxValue,
                               boolean showSet, String unitStr) {
        // The unit is applied after the base fields are set, and the message stays empty.
        this(device, dataStyle, currentValue, minValue, maxValue, showSet);
        this.unitStr = unitStr;
    }

    /**
     * This chain takes no unit, so unitStr stays empty for rows built here or through the
     * ten-argument constructor.
     */
    public SpecialistModelInfo(String device, String dataStyle, Object currentValue, float minValue, float maxValue,
                               boolean showSet, boolean notShowMaxMin, String message) {
        this(device, dataStyle, currentValue, minValue, maxValue, showSet);
        this.notShowMaxMin = notShowMaxMin;
        // A null message passed here replaces the empty default, so getMessage can then return
        // null.
        this.message = message;
    }

    public SpecialistModelInfo(String device, String dataStyle, Object currentValue, float minValue, float maxValue,
                               boolean showSet, boolean notShowMaxMin, String message, String stateStr,
                               boolean abnormal) {
        this(device, dataStyle, currentValue, minValue, maxValue, showSet, notShowMaxMin, message);
        this.stateStr = stateStr;
        this.abnormal = abnormal;
    }

    public String getDevice() { return device; }
    public String getDataStyle() { return dataStyle; }
    public Object getCurrentValue() { return currentValue; }
    public float getMinValue() { return minValue; }
    public float getMaxValue() { return maxValue; }
    public boolean isShowSet() { return showSet; }
    public boolean isNotShowMaxMin() { return notShowMaxMin; }
    public String getMessage() { return message; }
    public String getUnitStr() { return unitStr; }
    public String getStateStr() { return stateStr; }
    public boolean isAbnormal() { return abnormal; }
}
