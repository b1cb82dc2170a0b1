package com.alratia.robot.ui.fragments;

/**
 * Events of a player fragment (play, record, capture) for the preview lifecycles.
 */
public interface OnRecordOrCaptureListener {
    void onPlayFail(int code);

    void onPlaySuccess(int width, int height);

    void recordContinue();

    /** filePath is null or empty when the capture failed. */
    void onCaptureDone(String filePath);

    void onRecordBegin(String filePath);

    void onRecordDone();

    /** A finished segment of a recording split into files. */
    default void onRecordSegmentFinalized(String filePath) {
    }

    /** Recording time in seconds. */
    void curRecordtime(long time);

    void playSpeed(int speed);

    void reStartCamera();

    void onGetingH264(byte[] data, int length);
}
