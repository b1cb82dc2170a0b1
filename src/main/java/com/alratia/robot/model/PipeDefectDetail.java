/*
 * Holds one defect marked on a picture as seven strings, all set together by the constructor. Only
 * type, code and level have setters, so the remaining four fields are fixed once the object is
 * built. Implementing Serializable lets the object go through Java serialization.
 */
package com.alratia.robot.model;

import java.io.Serializable;

/**
 * 图片上标注的一条缺陷。
 */
public class PipeDefectDetail implements Serializable {
    private String distance;
    private String defectType;
    private String defectCode;
    private String defectLevel;
    private String clockExpression;
    private String defectLength;
    private String defectDescription;

    /**
     * Arguments are stored as given, with no null or format check; distance and length stay text,
     * so any numeric use needs parsing by the caller.
     */
    public PipeDefectDetail(String distance, String defectType, String defectCode, String defectLevel,
                            String clockExpression, String defectLength, String defectDescription) {
        this.distance = distance;
        this.defectType = defectType;
        this.defectCode = defectCode;
        this.defectLevel = defectLevel;
        this.clockExpression = clockExpression;
        this.defectLength = defectLength;
        this.defectDescription = defectDescription;
    }

    public String getDistance() { return distance; }
    public String getDefectType() { return defectType; }
    /**
     * Editing changes only the classification fields; a different distance or description needs a
     * new instance.
     */
    public void setDefectType(String defectType) { this.defectType = defectType; }
    public String getDefectCode() { return defectCode; }
    public void setDefectCode(String defectCode) { this.defectCode = defectCode; }
    public String getDefectLevel() { return defectLevel; }
    public void setDefectLevel(String defectLevel) { this.defectLevel = defectLevel; }
    public String getClockExpression() { return clockExpression; }
    public String getDefectLength() { return defectLength; }
    public String getDefectDescription() { return defectDescription; }
}
