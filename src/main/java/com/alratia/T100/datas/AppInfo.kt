/*
 * Mutable video state; the numeric fields start at -1 and the name starts as null.
 */
package com.alratia.T100.datas

data class AppInfo (var mCameraKind: Int = -1, // 视频机型
               var mPlayState: Int = -1, //视频画面状态
                var mRecordState: Int = -1, //视频录制状态
               var mRecordName: String? = null, //当前录制的名称

)
