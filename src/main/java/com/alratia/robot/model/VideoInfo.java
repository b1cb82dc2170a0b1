/*
 * Ties one recording task to its video file name and to the screenshots taken during that
 * recording.
 */
package com.alratia.robot.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一段录像：任务信息、录像文件名和录像中的截图。
 */
public class VideoInfo {
    private RecordTaskInfo recordTaskInfo;
    private String videoFilename;
    /**
     * The list is final and created once, and addCapturePic skips null, so the list never holds
     * null entries.
     */
    private final List<CapturePicture> capturePics = new ArrayList<>();

    public RecordTaskInfo getRecordTaskInfo() { return recordTaskInfo; }
    public void setRecordTaskInfo(RecordTaskInfo recordTaskInfo) { this.recordTaskInfo = recordTaskInfo; }
    public String getVideoFilename() { return videoFilename; }
    public void setVideoFilename(String videoFilename) { this.videoFilename = videoFilename; }

    public void addCapturePic(CapturePicture capturePicture) {
        if (capturePicture != null) capturePics.add(capturePicture);
    }
}
