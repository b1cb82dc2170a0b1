/*
 * Holds one process-wide LiveData that tells observers the state of the second-screen OSD stream,
 * starting from an all-default info. Three companion functions change it: request, mark ready and
 * mark stopped. Each one takes the last posted state, or the current value or a default if nothing
 * was posted, makes a modified copy, records it as the latest and posts it. LiveData then hands
 * the change to observers on the main thread.
 */
package com.alratia.robot.model

import androidx.lifecycle.MutableLiveData

class SecondScreenStreamLiveData private constructor() : MutableLiveData<SecondScreenStreamInfo>(SecondScreenStreamInfo()) {

    companion object {
        const val LOCAL_STREAM_CHANNEL_ID = "GarnelioPtzOsdPlayer"
        const val LOCAL_STREAM_WATERMARK_PATH = "live/${LOCAL_STREAM_CHANNEL_ID}_wm"
        const val LOCAL_STREAM_PORT = 28554
        const val LOCAL_STREAM_WATERMARK_URL = "rtsp://127.0.0.1:${LOCAL_STREAM_PORT}/${LOCAL_STREAM_WATERMARK_PATH}"

        @Volatile
        private var instance: SecondScreenStreamLiveData? = null

        // The value last posted: value lags behind postValue until the main thread delivers it.
        @Volatile
        private var latest: SecondScreenStreamInfo? = null

        fun getInstance(): SecondScreenStreamLiveData {
            // Double-checked locking; the default value is given at construction, so callers of
            // getInstance never see a null value and the first call may run on any thread.
            val cached = instance ?: synchronized(this) {
                val created = instance ?: SecondScreenStreamLiveData().also {
                    instance = it
                }
                created
            }
            return cached
        }

        fun requestOsdStream(need: Boolean) {
            val info = getInstance()
            // Preferring latest lets calls made one after another build on each other before the
            // main thread applies the earlier post. For example, markStreamReady followed at once
            // by requestOsdStream(true) keeps streamReady true.
            val cur = latest ?: info.value ?: SecondScreenStreamInfo()
            info.postValue(
                if (need) {
                    cur.copy(needOsdStream = true)
                } else {
                    // Clearing the request resets every field, so a ready URL is dropped too.
                    SecondScreenStreamInfo()
                }.also { latest = it }
            )
        }

        fun markStreamReady(url: String = LOCAL_STREAM_WATERMARK_URL) {
            val info = getInstance()
            val cur = latest ?: info.value ?: SecondScreenStreamInfo()
            info.postValue(
                cur.copy(
                    needOsdStream = true,
                    streamReady = true,
                    streamUrl = url
                ).also { latest = it }
            )
        }

        fun markStreamStopped() {
            val info = getInstance()
            // needOsdStream is kept, so a stream that is still requested stays requested after it
            // stops.
            val cur = latest ?: info.value ?: SecondScreenStreamInfo()
            info.postValue(
                cur.copy(
                    streamReady = false,
                    streamUrl = null
                ).also { latest = it }
            )
        }
    }
}
