/*
 * Holds the header text lines of a recording as eleven independent strings, each with a getter and
 * a setter and each null until set. Nothing here formats, orders or validates the text, so the
 * look of the header is decided entirely by the code that reads these fields.
 */
package com.alratia.robot.model;

/**
 * 录像表头的各行文字。
 */
public class RecordHeadInfo {
    private String name;
    private String place;
    /**
     * dateHead is text, not a date type, so it carries whatever formatting the writer gave it.
     */
    private String dateHead;
    private String pipeStart;
    private String pipeEnd;
    private String pipeDirection;
    private String pipeType;
    private String pipeMeterials;
    /**
     * The diameter is stored as a string, so any number in it must be parsed by the reader.
     */
    private String pipeDiameter;
    private String unit;
    private String inspetor;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPlace() { return place; }
    public void setPlace(String place) { this.place = place; }
    public String getDateHead() { return dateHead; }
    public void setDateHead(String dateHead) { this.dateHead = dateHead; }
    public String getPipeStart() { return pipeStart; }
    public void setPipeStart(String pipeStart) { this.pipeStart = pipeStart; }
    public String getPipeEnd() { return pipeEnd; }
    public void setPipeEnd(String pipeEnd) { this.pipeEnd = pipeEnd; }
    public String getPipeDirection() { return pipeDirection; }
    public void setPipeDirection(String pipeDirection) { this.pipeDirection = pipeDirection; }
    public String getPipeType() { return pipeType; }
    public void setPipeType(String pipeType) { this.pipeType = pipeType; }
    public String getPipeMeterials() { return pipeMeterials; }
    public void setPipeMeterials(String pipeMeterials) { this.pipeMeterials = pipeMeterials; }
    public String getPipeDiameter() { return pipeDiameter; }
    public void setPipeDiameter(String pipeDiameter) { this.pipeDiameter = pipeDiameter; }
    public String getUnit() { return unit; }
    public void setUnit(String unit) { this.unit = unit; }
    public String getInspetor() { return inspetor; }
    public void setInspetor(String inspetor) { this.inspetor = inspetor; }
}
