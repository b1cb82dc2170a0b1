/*
 * Starts an MQTT connection once a cable reports online and the broker host answers a ping, then
 * keeps reconnecting until the lifecycle owner is destroyed. onCreate polls on
 * BaseApplication.MAIN_EXECUTOR and calls MqttInit at most once. MqttInit installs a listener on
 * the shared MqttClient whose failure and disconnect callbacks go through reconnectMqtt, which
 * posts connectMqttRunn on a main-looper Handler. The volatile flags are shared by the polling
 * thread, the main looper and the network callbacks.
 */
package com.alratia.Mqtt

import com.alratia.robot.ConstantEnum.DevArgConstant
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.EthernetPreferUtil
import com.alratia.robot.utils.InternetUtil

import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * Mqtt功能 与生命周期的 onCreate() 和 onDestroy() 绑定
 */
class LifecycleForMqtt(
    val context: Context
) : LifecycleObserver {
    private val TAG = "LifecycleForMqtt"

    @Volatile
    private var mIsMqttInit = false

    @Volatile
    private var mIsStop = false

    private var mHandle = Handler(Looper.getMainLooper())

    @Volatile
    private var mPreferredNetworkAvailable = EthernetPreferUtil.isPreferredNetworkReady()
    private var mLastReConnectTime: Long = 0L

    @Volatile
    private var mMqttListener: OnMqttUseListener? = null


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        BaseApplication.MAIN_EXECUTOR.execute {
            Log.d(TAG, "onCreate start check Thread: $mIsStop")
            // Polls every 3 seconds. mIsStop is read only at the top, so noticing a stop can take
            // a full sleep plus the pings.
            checkLoop@ while (true) {
                if (mIsStop) {
                    break
                }
                Log.d(TAG, "onCreate: mqttChecking")

                if (GatorCablelInfoLiveData.getInstance().value?.cableOnline == true || T100CablelInfoLiveData.getInstance().value?.cableOnline == true
                ) {
                    // 当前连接到主控盒子
                    val state = InternetUtil.pingHost(MQTT_BROKER)
                    // A failed first ping gets five more tries (count 0 to 4), with no pause
                    // between them, before the loop sleeps.
                    if (state != 0) {
                        var count = 0
                        while (count <= 4) {
                            val subState = InternetUtil.pingHost(MQTT_BROKER)
                            if (subState == 0) {
                                MqttInit()
                                // The labelled break is required because a plain break would only
                                // leave the inner retry loop, and polling would go on.
                                break@checkLoop
                            }
                            count++
                        }
                    } else {
                        MqttInit()
                        break
                    }
                }
                Thread.sleep(3000)
            }
            Log.d(TAG, "onCreate: mqtt check finish,the init state is:" + mIsMqttInit)
        }


    }


    private fun MqttInit() {
        if (mIsMqttInit) {
            return
        }
        mIsMqttInit = true
        Log.d(TAG, "MqttInit: *************************")
        MqttDeviceHelper.getInstance()
        val listener = object : OnMqttUseListener {
            override fun connectFailed() {
                Log.d(TAG, "mqtt----connectFailed: ")
                reconnectMqtt(3000L)
            }

            override fun messageArrived(topic: String, message: MqttMessage) {
            }

            override fun connectSuccesss() {
            }

            override fun connectOut() {
                Log.d(TAG, "-------------connectOut: ")
                reconnectMqtt()
            }
        }
        mMqttListener = listener
        MqttClient.getInstance().onMqttUseListener2 = listener
        // The first connect runs directly on the polling thread; later ones run on the main looper
        // through mHandle.
        connectMqttRunn.run()
    }


    private fun reconnectMqtt(delayMs: Long = 100L) {
        if (!mPreferredNetworkAvailable) {
            return
        }
        // Requests within 100 ms of the last scheduled one are dropped: a disconnect at 0 ms
        // schedules a connect, and a failure at 50 ms adds nothing. Removing before posting keeps
        // at most one connect pending.
        if (System.currentTimeMillis() - mLastReConnectTime > 100L) {
            mLastReConnectTime = System.currentTimeMillis()
            Log.d(TAG, "reconnectMqtt: ")
            mHandle.removeCallbacks(connectMqttRunn)
            mHandle.postDelayed(connectMqttRunn, delayMs)
            return
        }
    }

    private val connectMqttRunn = Runnable {
        // Re-checked when it runs, because a stop or network loss may happen during the delay.
        if (!mIsStop && mPreferredNetworkAvailable) {
            Log.d(TAG, "connectMqttRunn ")
            MqttClient.getInstance().connect(context)
        }
    }

    fun onPreferredNetworkLost() {
        mPreferredNetworkAvailable = false
        mHandle.removeCallbacks(connectMqttRunn)
        MqttClient.getInstance().disconnect()
    }

    fun onPreferredNetworkReady() {
        if (mIsStop) {
            return
        }
        mPreferredNetworkAvailable = true
        // Before init only the flag is recorded, and the polling loop connects later. After init,
        // the current session is dropped and a new connect follows in 300 ms.
        if (!mIsMqttInit) {
            return
        }
        mHandle.removeCallbacks(connectMqttRunn)
        MqttClient.getInstance().disconnect()
        mHandle.postDelayed(connectMqttRunn, 300L)
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.d(TAG, "MQTT  onDestroy: ")
        mIsStop = true
        mHandle.removeCallbacksAndMessages(null)
        val client = MqttClient.getInstance()
        // The client's listener is cleared only if it is still the one installed here, so a later
        // replacement stays in place.
        if (mMqttListener != null && client.onMqttUseListener2 === mMqttListener) {
            client.onMqttUseListener2 = null
        }
        mMqttListener = null
        client.disconnect()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {

    }

    companion object {
        private val MQTT_BROKER = DevArgConstant.host("203.0.113.11")
    }
}
