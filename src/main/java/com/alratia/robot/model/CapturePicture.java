/*
 * Carries one screenshot taken during a recording as four unparsed strings, each null until its
 * setter runs.
 */
package com.alratia.robot.model;

/**
 * 录像中的截图记录。
 */
public class CapturePicture {
    private String filename;
    private String defectFilename;
    private String pipedefectCode;
    /**
     * The timestamp is a String, so its format is whatever the writer chose; nothing here converts
     * it to a time.
     */
    private String timestamp;

    public String getFilename() { return filename; }
    public void setFilename(String filename) { this.filename = filename; }
    public String getDefectFilename() { return defectFilename; }
    public void setDefectFilename(String defectFilename) { this.defectFilename = defectFilename; }
    public String getPipedefectCode() { return pipedefectCode; }
    public void setPipedefectCode(String pipedefectCode) { this.pipedefectCode = pipedefectCode; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
