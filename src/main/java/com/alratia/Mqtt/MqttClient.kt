/*
 * Wraps one Paho asynchronous MQTT client behind a process-wide singleton and forwards connection
 * events and incoming messages to up to two listeners. connect tears down any current client, then
 * builds a new one only when it has a context and the app is in the foreground; disconnect
 * detaches and closes the current client. Paho callbacks are posted to the main thread, and each
 * first checks that its client is still the current one, so events from a replaced client are
 * dropped. subscribe, unsubscribe and publish do nothing until the connect success callback has
 * set the connected flag.
 */
package com.alratia.Mqtt

import com.alratia.robot.ConstantEnum.DevArgConstant
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.alratia.robot.utils.AppUtils
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

class MqttClient {
    private val TAG = "MqttClient"
    /**
     * Paho callbacks are posted here, so listener calls from them run on the main thread in the
     * order they were posted.
     */
    private val callbackHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var mqttClient: MqttAsyncClient? = null
    /**
     * Two independent listener slots; every event reaches mListener first and then mListener2, and
     * either may be null.
     */
    private var mListener: OnMqttUseListener? = null
    private var mListener2: OnMqttUseListener? = null
    private var mNeedReConnect = true

    @Volatile
    private var mMqttConnSuccess = false
    /**
     * Wall-clock milliseconds of the most recent connection loss reported by the current client.
     */
    private var mConnLostTime: Long = 0

    companion object {
        @Volatile
        private var instance: MqttClient? = null
        fun getInstance(): MqttClient {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: MqttClient().also { instance = it }
            }
        }
    }

    fun setOnMqttUseListener(listener: OnMqttUseListener) {
        mListener = listener
    }

    var onMqttUseListener2: OnMqttUseListener?
        get() = mListener2
        set(listener) { mListener2 = listener }

    /**
     * Shares the instance monitor with disconnect, so a teardown cannot run in the middle of
     * building a new client.
     */
    @Synchronized
    fun connect(context: Context?) {
        // Drop any previous client before connecting again
        if (mqttClient != null) {
            disconnect()
        }
        // Cleared before the foreground check, so a connect that returns early still leaves
        // subscribe and publish blocked.
        mMqttConnSuccess = false
        Log.d(TAG, "connect: start---")
        //判断是否在前台工作,否就不连接

        if (context!=null && AppUtils. isAppInForeground(context)){

        } else {
            // A background app or a null context returns here without notifying any listener and
            // without creating a client.
            return
        }

        val clientId = "Cctv_Robot_Hmi"

        // Paho can throw here, for example on a malformed server URI; the failure is posted to
        // listeners like an asynchronous one.
        val client = try {
            MqttAsyncClient("tcp://" + DevArgConstant.host("203.0.113.11") + ":1883", clientId, MemoryPersistence())
        } catch (e: Exception) {
            Log.e(TAG, "Cannot create MQTT client", e)
            callbackHandler.post { mListener?.connectFailed(); mListener2?.connectFailed() }
            return
        }
        // Stored before the callback is set and before connecting, so the identity checks inside
        // the callbacks can match this client.
        mqttClient = client

        client.setCallback(object : MqttCallback {
            override fun messageArrived(topic: String, message: MqttMessage) {
                callbackHandler.post {
                    // After disconnect or a newer connect replaces mqttClient, messages still
                    // queued from this client are discarded here.
                    if (mqttClient !== client) return@post
                    Log.d(TAG, "$mListener  Receive message: $message from topic: $topic")
                    mListener?.messageArrived(topic, message)
                    mListener2?.messageArrived(topic, message)
                }
            }

            override fun connectionLost(cause: Throwable?) {
                callbackHandler.post {
                    if (mqttClient !== client) return@post
                    mConnLostTime = System.currentTimeMillis()
                    // disconnect nulls mqttClient and closes this client, so any later callbacks
                    // from it fail the identity check above.
                    disconnect()
                    mMqttConnSuccess = false
                    Log.e(TAG, "Connection00 lost $cause")
                    mListener?.connectOut()
                    mListener2?.connectOut()
                }
            }

            override fun deliveryComplete(token: IMqttDeliveryToken) {}
        })

        // Configure connection options
        val options = MqttConnectOptions().apply {
            userName = "<MQTT_USERNAME>"
            val pw = "<MQTT_PASSWORD>".toCharArray()
            password = pw
            // The device descriptions go out at once (over 30 at QoS 1 with a drum and a crawler);
            // with paho's default of 10 in flight the rest were dropped.
            maxInflight = 100
        }


        Log.d(TAG, "00connect: ${AppUtils.isAppInForeground(context)}")

        // Perform connection
        try {
            // Returns immediately; the outcome arrives through the listener on a Paho thread and
            // is then posted to the main thread.
            client.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    callbackHandler.post {
                        if (mqttClient !== client) return@post
                        mMqttConnSuccess = true
                        Log.d(TAG, "Connection00 success  $mListener")
                        mListener?.connectSuccesss()
                        mListener2?.connectSuccesss()
                    }
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    callbackHandler.post {
                        if (mqttClient !== client) return@post
                        mMqttConnSuccess = false
                        Log.e(TAG, "Connection failure$asyncActionToken\n$exception")
                        mListener?.connectFailed()
                        mListener2?.connectFailed()
                    }
                }
            })
        }catch (e: Exception) {
            // A synchronous failure from connect; here the listeners are called on the calling
            // thread instead of being posted.
            mMqttConnSuccess = false
            e.printStackTrace()
            Log.e(TAG, "connect: $e" )
            mListener?.connectFailed()
            mListener2?.connectFailed()
        }
    }

    @JvmOverloads
    fun subscribe(topic: String, qos: Int = 1) {
        // Without a successful connection the request is silently dropped and nothing is queued
        // for later.
        if (!mMqttConnSuccess) return
        try {
            // Asynchronous; success and failure are only logged and never reach the listeners.
            mqttClient?.subscribe(topic, qos, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Log.d(TAG, "-Subscribed to $topic  $asyncActionToken")
                }
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Log.e(TAG, "Failed to subscribe $topic")
                }
            })
        }catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "subscribe: $e" )
        }
    }

    fun unsubscribe(topic: String) {
        if (!mMqttConnSuccess) return
        try {
            mqttClient?.unsubscribe(topic, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Log.d(TAG, "Unsubscribed to $topic")
                }
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Log.d(TAG, "Failed to unsubscribe $topic")
                }
            })
        }catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "unsubscribe: $e" )
        }
    }

    @JvmOverloads
    fun publish(topic: String, msg: String, qos: Int = 1, retained: Boolean = false) {
        if (!mMqttConnSuccess) return
        try {
            // Also checks the live Paho state, because the flag can still be true just before the
            // connectionLost callback runs.
            mqttClient?.takeIf { it.isConnected }?.let {
                val mqttMsg = MqttMessage()
                // Kotlin's toByteArray encodes the string as UTF-8.
                mqttMsg.payload = msg.toByteArray()
                mqttMsg.qos = qos
                mqttMsg.isRetained = retained
                it.publish(topic, mqttMsg, null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        Log.d(TAG, msg+" published to $topic")
                    }
                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        Log.e(TAG, "Failed to publish $msg to $topic  \n$exception")
                    }
                })
            } ?: run {
                // Clearing the flag makes later calls return early until the next connect success.
                mMqttConnSuccess = false
                Log.e(TAG, "publish: mqtt client is not connected, topic=$topic")

            }
        }catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "publish: $e" )
        }

    }

    @Synchronized
    fun disconnect() {
        Log.d(TAG, "mqttDisconnect: $mMqttConnSuccess")
        val client = mqttClient ?: return
        // Detaching first means callbacks already posted for this client see a mismatch and
        // return.
        mqttClient = null                  // detach so late callbacks drop out
        mMqttConnSuccess = false

        try {
            mNeedReConnect = false
            // A connected client is disconnected asynchronously and closed in the callback; one
            // that is not connected is force-closed at once.
            if (client.isConnected) {
                // Prefer non-blocking; close in callbacks to release resources
                client.disconnect(null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        // Closing in the callback happens only after the disconnect completes;
                        // runCatching discards any exception from close.
                        runCatching { client.close() }
                        Log.d(TAG, "Disconnected")
                    }
                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        runCatching { client.close(true) }
                        Log.d(TAG, "Failed to disconnect")
                    }
                })
            } else {
                client.close(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If disconnect itself throws, the client is still force-closed so its resources are
            // released.
            runCatching { client.close(true) }
            Log.e(TAG, "disconnect exception: ${e.message}", e)
        }
    }
}
