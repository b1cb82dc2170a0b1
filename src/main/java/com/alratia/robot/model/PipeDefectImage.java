/*
 * Pairs a defect picture's file name and pipe section with the list of defects marked on it.
 */
package com.alratia.robot.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一张缺陷图片及其上标注的缺陷。
 */
public class PipeDefectImage {
    private String filename;
    private String pipeSection;
    /**
     * Starts as an empty list, so addDefectDetail works without setup; setPipeDefectDetails
     * replaces the list object itself, and passing null there makes a later add throw.
     */
    private List<PipeDefectDetail> pipeDefectDetails = new ArrayList<>();

    public String getFilename() { return filename; }
    public void setFilename(String filename) { this.filename = filename; }
    public String getPipeSection() { return pipeSection; }
    public void setPipeSection(String pipeSection) { this.pipeSection = pipeSection; }
    /**
     * Returns the live list, not a copy.
     */
    public List<PipeDefectDetail> getPipeDefectDetails() { return pipeDefectDetails; }
    public void setPipeDefectDetails(List<PipeDefectDetail> pipeDefectDetails) { this.pipeDefectDetails = pipeDefectDetails; }

    public void addDefectDetail(PipeDefectDetail detail) {
        pipeDefectDetails.add(detail);
    }
}
