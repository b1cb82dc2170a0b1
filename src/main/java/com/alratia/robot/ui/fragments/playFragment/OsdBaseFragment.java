/*
 * Declares what a playback fragment offers its host: access to the underlying Fragment, release,
 * URL switching, and control of recording and snapshots, with a listener for their results.
 */
package com.alratia.robot.ui.fragments.playFragment;

import androidx.fragment.app.Fragment;

import com.alratia.robot.ui.fragments.OnRecordOrCaptureListener;

public interface OsdBaseFragment {
    /**
     * Render-state codes kept as plain ints: stopped is negative, while started and
     * video-displayed are positive.
     */
    int RESULT_REND_STOPED = -1;
    int RESULT_REND_STARTED = 1;
    int RESULT_REND_VIDEO_DISPLAYED = 2;

    Fragment getFragment();

    void release();

    /**
     * Returns false by default, so an implementer that does not override it reports that the
     * switch did not happen.
     */
    default boolean switchUrl(String newUrl) {
        return false;
    }

    default void updateRecordingSourceFps(int fps) {
    }

    /**
     * The default drops newUrl and forwards only fps, which is itself a no-op unless overridden.
     */
    default void updateRecordingSource(int fps, String newUrl) {
        updateRecordingSourceFps(fps);
    }

    void recordPause();

    void recordResume();

    boolean recordAction(String path, boolean isEzCloudRecord);

    void stopRecord();

    boolean isReocrdPause();

    void takePicture(String path);

    boolean isRecordStartSet();

    boolean getIsRecording();

    void setRecordStartSet(boolean flag);

    void setOnRecordOrCaptureListener(OnRecordOrCaptureListener onRecordOrCaptureListener);

    void setMyOnShow(boolean onShow);
}
