/*
 * Keeps the CPU awake and Wi-Fi in high-performance mode while a channel plays, using a partial
 * wake lock and a Wi-Fi lock tagged with the channel id. Both methods are synchronized, skip any
 * lock already in the wanted state, and log failures instead of throwing.
 */
package com.torbenex.rtsp.device

import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.util.Log

class PlaybackPowerGuard(
    context: Context?,
    private val channelId: String
) {
    /**
     * With a null context both locks stay null, so acquire and release only log.
     */
    private val appContext = context?.applicationContext
    /**
     * The lock is not reference-counted, so one release frees it however many times it was
     * acquired.
     */
    private val wakeLock: PowerManager.WakeLock? = appContext
        ?.getSystemService(PowerManager::class.java)
        ?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TorbeNex:$channelId:playback")
        ?.apply { setReferenceCounted(false) }
    private val wifiLock: WifiManager.WifiLock? = appContext
        ?.getSystemService(WifiManager::class.java)
        ?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "TorbeNex:$channelId:wifi")
        ?.apply { setReferenceCounted(false) }

    @Synchronized
    fun acquire() {
        // Each lock sits in its own runCatching, so a failure on one still lets the other be
        // taken.
        runCatching {
            if (wakeLock?.isHeld == false) wakeLock.acquire()
        }.onFailure { error ->
            Log.w(TAG, "[$channelId] power.wake_lock acquire failed", error)
        }
        runCatching {
            if (wifiLock?.isHeld == false) wifiLock.acquire()
        }.onFailure { error ->
            Log.w(TAG, "[$channelId] power.wifi_lock acquire failed", error)
        }
        Log.i(TAG, "[$channelId] power.guard acquired wake=${wakeLock?.isHeld} wifi=${wifiLock?.isHeld}")
    }

    @Synchronized
    fun release() {
        runCatching {
            if (wifiLock?.isHeld == true) wifiLock.release()
        }.onFailure { error ->
            Log.w(TAG, "[$channelId] power.wifi_lock release failed", error)
        }
        runCatching {
            if (wakeLock?.isHeld == true) wakeLock.release()
        }.onFailure { error ->
            Log.w(TAG, "[$channelId] power.wake_lock release failed", error)
        }
        Log.i(TAG, "[$channelId] power.guard released")
    }

    private companion object {
        const val TAG = "PlaybackPowerGuard"
    }
}
