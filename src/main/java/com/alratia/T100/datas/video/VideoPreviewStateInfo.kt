/*
 * Holds the preview state published by the live data holder: play and record state codes, elapsed
 * record time, the current video header and the camera kind, with playState and cameraKind
 * starting at -1.
 */
package com.alratia.T100.datas.video

import com.alratia.robot.model.VideoInfo

data class VideoPreviewStateInfo(
    var playState: Int = -1, var recordState: Int = RecordArgs.RecordEnd,
    var recordTimeNum: Long = 0,
    var videoInfo: VideoInfo? = null,
    var cameraKind: Int = -1
) {
    class RecordArgs {
        companion object {
            const val Recording = 0
            const val RecordEnd = 1
            const val RecordPause = 2
        }
    }

    class PlayStateArgs {
        companion object {
            /**
             * Read-only accessors expose the private play codes 0 for success and 1 for failure.
             */
            val playSuccess: Int
                get() = PlaySuccess
            val playFailed: Int
                get() = PlayFailed

            private const val PlaySuccess = 0
            private const val PlayFailed = 1
        }
    }
}
