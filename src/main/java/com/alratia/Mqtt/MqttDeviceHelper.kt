/*
 * Bridges local crawler, camera and cable-drum readings to an MQTT broker and forwards incoming
 * command messages to MqttDeviceCommandReceiver. The singleton registers a connection listener
 * when it is built; on connect it publishes retained descriptor topics and a device-change notice,
 * then subscribes to the command topics. The sensor senders first check that the device is online,
 * then throttle each topic through syncSensorData and sendSensorTopic before publishing on
 * BaseApplication.MAIN_EXECUTOR. The connection flags and per-topic history maps are shared by all
 * senders. Handler runnables clear each flag after a quiet period, so the next online reading
 * announces the device again.
 */
package com.alratia.Mqtt

import android.util.Log

import com.blankj.utilcode.util.AppUtils
import com.alratia.Mqtt.data.MqttTopicEmun
import com.alratia.Mqtt.data.mqttInfo.MqttCamera
import com.alratia.Mqtt.data.mqttInfo.MqttCameraCommandFocuscontrolInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCameraCommandLaserInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCameraCommandLightingcontrolInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCameraCommandReset360controlInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCameraCommandRolltiltspeedInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCameraCommandZoomcontrolInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCameraSensorAutofocusInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCameraSensorLaserInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCameraSensorPressureInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCameraSensorRollTiltAngleInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCrawler
import com.alratia.Mqtt.data.mqttInfo.MqttCrawlerCommandCluthcontrolInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCrawlerCommandLeftrightspeedInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCrawlerCommandLiftingcontrolInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCrawlerCommandLightingcontrolInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCrawlerCommandSondecontrolInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCrawlerSensorLiftingheightInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCrawlerSensorPressureInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCrawlerSensorRolltiltAngleInfo
import com.alratia.Mqtt.data.mqttInfo.MqttCrawlerSensorTemperatureInfo
import com.alratia.Mqtt.data.mqttInfo.MqttDrum
import com.alratia.Mqtt.data.mqttInfo.MqttDrumCommandCablecontrolInfo
import com.alratia.Mqtt.data.mqttInfo.MqttDrumCommandClutchcontrolInfo
import com.alratia.Mqtt.data.mqttInfo.MqttDrumCommandSetMeterCounter1Info
import com.alratia.Mqtt.data.mqttInfo.MqttDrumSensorMetercounter1Info
import com.alratia.Mqtt.data.mqttInfo.MqttSystem
import com.alratia.Mqtt.data.mqttInfo.MqttSystemRefreshInfo
import com.alratia.Mqtt.data.mqttInfo.MqttSystemSafetyInfo
import com.alratia.Mqtt.data.mqttInfo.MqttSystemTimeInfo
import com.alratia.Mqtt.data.mqttSensors.MqttCameraSensorAutofocus
import com.alratia.Mqtt.data.mqttSensors.MqttCameraSensorLaser
import com.alratia.Mqtt.data.mqttSensors.MqttCameraSensorPressure
import com.alratia.Mqtt.data.mqttSensors.MqttCameraSensorRollTiltAngle
import com.alratia.Mqtt.data.mqttSensors.MqttCrawlerSensorLiftingHeight
import com.alratia.Mqtt.data.mqttSensors.MqttCrawlerSensorPressure
import com.alratia.Mqtt.data.mqttSensors.MqttCrawlerSensorRolltiltAngle
import com.alratia.Mqtt.data.mqttSensors.MqttCrawlerSensorTemperature
import com.alratia.Mqtt.data.mqttSensors.MqttDrumSensorMetercounter
import com.alratia.Mqtt.data.mqttSystemCommands.MqttSystemRefresh
import com.alratia.Mqtt.data.mqttSystemCommands.MqttSystemTime
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.util.T1Util
import com.alratia.T100.util.T1WheelUtil
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.camera.CameraPlayUtil
import com.google.gson.Gson
import com.licheedev.myutils.LogPlus

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * MQTT 设备辅助类
 */
class MqttDeviceHelper private constructor() {
    private val TAG = "MqttDeviceHelper"
    private val sensorIntervalTime = 500L // 传感器检测间隔时间，单位为毫秒

    private val mGson = Gson()

    /**
     * Last keyMessage per topic, read by sendSensorTopic to drop a repeated value inside its
     * cooldown window.
     */
    private val mTopicHistoryMap = ConcurrentHashMap<String, String>()
    /**
     * Time each topic last passed sendSensorTopic; paired with mTopicHistoryMap by key.
     */
    private val mTopicHistoryTimeMap = ConcurrentHashMap<String, Long>()
    /**
     * Last JSON published per sensor topic, written only when a payload is actually sent.
     */
    private val mLastSentJsonMap = ConcurrentHashMap<String, String>()
    /**
     * Send time per sensor topic, used for the 500 ms throttle; it is left unchanged when a
     * reading is dropped.
     */
    private val mLastSentTimeMap = ConcurrentHashMap<String, Long>()
    /**
     * Per-topic time of the last invalid-value warning, so each topic logs at most once every
     * INVALID_SENSOR_LOG_INTERVAL.
     */
    private val mInvalidSensorLogTimeMap = ConcurrentHashMap<String, Long>()
    private val mqttDevCommandReceiver = MqttDeviceCommandReceiver()

    /**
     * Kotlin runs this block in declaration order, so it runs before the sensor beans, connection
     * flags and removal runnables below are set. The registered callbacks read those fields, so
     * they must not run until construction has finished.
     */
    init {
        initMqttListener()
    }

    /**
     * Each of these beans is reused and changed in place on every reading. Only mDrumMetercounter
     * is serialized outside syncSensorData.
     */
    private val mCrawlerPressure = MqttCrawlerSensorPressure()
    private val mCrawlerTemperature = MqttCrawlerSensorTemperature()
    private val mCrawlerHeight = MqttCrawlerSensorLiftingHeight()
    private val mCrawlerRollAngle = MqttCrawlerSensorRolltiltAngle()
    private val mCameraRollTiltAngle = MqttCameraSensorRollTiltAngle()
    private val mCameraPressure = MqttCameraSensorPressure()
    private val mDrumMetercounter = MqttDrumSensorMetercounter()
    /**
     * Time of the last broker disconnect. It stays 0 until the first connectOut, so the first
     * connect always counts as a fresh one.
     */
    private var mConnectOutTime = 0L
    var mIsCableConn: Boolean = false
    var mIsCrawlerConn: Boolean = false

    /**
     * Posted 3 s after the latest online crawler or camera reading. If no newer reading cancels
     * it, it announces removal and clears the flag, so the next online reading re-announces the
     * crawler.
     */
    private val mRemoveCrawlerRunn = Runnable {
        sendSystemDeviceChangeInfoTopic(false)
        mIsCrawlerConn = false
    }

    /**
     * Drum counterpart, posted 2.5 s after each published meter value by sendDrumMetercounter.
     */
    private val mRemoveCableRunn = Runnable {
        sendSystemDeviceChangeInfoTopic(false)
        mIsCableConn = false
    }

    private fun initMqttListener() {
        MqttClient.getInstance().setOnMqttUseListener(object : OnMqttUseListener {
            override fun connectSuccesss() {
                // Reconnects within 20 s of a drop skip re-publishing. For example, a drop at
                // t=100000 and a reconnect at t=110000 give 10000 < 20000, so no descriptors or
                // add notice are sent, but subscriptions below still run.
                if (System.currentTimeMillis() - mConnectOutTime >= 20 * 1000) {  //第一次进入，或者20秒后重连则需要处理
                    if (mIsCableConn) sendAllDrumInfoTopic()
                    if (mIsCrawlerConn) sendAllCrawlerInfoTopic()
                    sendSystemDeviceChangeInfoTopic(true)
                }

                //订阅指令主题
                val topicList = arrayOf(
                    MqttTopicEmun.cameraCommandRolltiltspeed,
                    MqttTopicEmun.crawlerCommandLeftrightspeed,
                    MqttTopicEmun.crawlerCommandLiftingcontrol,
                    MqttTopicEmun.crawlerCommandLightingcontrol,
                    MqttTopicEmun.crawlerCommandSondecontrol,
                    MqttTopicEmun.crawlerCommandClutchcontrol,
                    MqttTopicEmun.cameraCommandZoomcontrol,
                    MqttTopicEmun.cameraCommandFocusecontrol,
                    MqttTopicEmun.cameraCommandReset360control,
                    MqttTopicEmun.cameraCommandLightingcontrol,
                    MqttTopicEmun.cameraCommandLaser,
                    MqttTopicEmun.drumCommandCablecontrol,
                    MqttTopicEmun.drumCommandClutchcontrol,
                    MqttTopicEmun.drumCommandSetMeterCounter1Control,
                    MqttTopicEmun.systemCommandSafety
                )

                // Every connect subscribes to the same fifteen command topics at QoS 1, so
                // subscriptions are restored after a reconnect.
                for (i in topicList.indices) {
                    val topic = topicList[i]
                    MqttClient.getInstance().subscribe(topic, 1)
                }
                Log.d(TAG, "MQTT 连接成功，指令主题订阅完成")
            }

            override fun connectFailed() {
            }

            override fun messageArrived(topic: String, message: MqttMessage) {
                // Only the receiver handles command payloads; this listener parses nothing itself.
                mqttDevCommandReceiver.messageArrived(topic, message)
            }

            override fun connectOut() {
                mConnectOutTime = System.currentTimeMillis()
            }
        })
    }

    /**
     * The first online call marks the crawler connected and announces it.
     * It returns true only when the live data reports crawlStateOnline. Only then is the 3 s
     * removal timer re-armed.
     */
    private fun ensureCrawlerConnection(key: String?): Boolean {
        if (!mIsCrawlerConn && T100CrawlInfoLiveData.getInstance().value?.crawlStateOnline == true) {
            mIsCrawlerConn = true
            sendAllCrawlerInfoTopic()
            sendSystemDeviceChangeInfoTopic(true)
        }

        // The flag is read again, not reused from the check above, so the result and timer reflect
        // the live data even when the crawler was already marked connected.
        val showToast = T100CrawlInfoLiveData.getInstance().value?.crawlStateOnline == true
        if (showToast) {  //状态在线时,重新激活移除操作,避免逻辑执行问题
            // Removing the callback before posting keeps only one pending removal. Steady readings
            // keep pushing it 3 s ahead, so the removal fires only after readings stop or go
            // offline.
            BaseApplication.mHandle.removeCallbacks(mRemoveCrawlerRunn)
            BaseApplication.mHandle.postDelayed(mRemoveCrawlerRunn, 3000)
        }
        return showToast
    }

    // 同步传感器数据
    private fun <T> syncSensorData(
        key: String,
        dataObj: T,
        logTag: String,
        valueType: Int,
        forceUpdate: Boolean = false
    ) {
        // Per-key gate. Unless forceUpdate is set, a call within 500 ms of the last send is
        // dropped. For example, a send at t=1000, a drop at t=1300, and a send at t=1600 if the
        // JSON differs. A JSON equal to the last one sent is also dropped.
        val currentTime = System.currentTimeMillis()
        val lastTime = mLastSentTimeMap[key] ?: 0L
        if (!forceUpdate && currentTime - lastTime < sensorIntervalTime) return
        val json = mGson.toJson(dataObj)
        if (json == mLastSentJsonMap[key]) return
        // Both maps are updated before sendSensorTopic, which may still suppress the publish
        // through its own keyMessage cooldown.
        mLastSentJsonMap[key] = json
        mLastSentTimeMap[key] = currentTime
        sendSensorTopic(key, json, logTag, valueType)
    }

    private fun shouldSkipInvalidSensorValue(key: String, vararg values: Float): Boolean {
        // NaN 与无穷大均视为非法值
        val hasInvalidValue = values.any { !(Math.abs(it) <= Float.MAX_VALUE) }
        if (hasInvalidValue) {
            val now = System.currentTimeMillis()
            val lastLogTime = mInvalidSensorLogTimeMap[key] ?: 0L
            // Only the warning is rate-limited. The reading is skipped (returns true) every time,
            // logged or not.
            if (now - lastLogTime >= INVALID_SENSOR_LOG_INTERVAL) {
                mInvalidSensorLogTimeMap[key] = now
                Log.w(TAG, "跳过非法MQTT传感器数据: key=$key, values=${values.contentToString()}")
            }
            return true
        }
        return false
    }

    /**
     * 将传感器数据发送至 MQTT
     *
     * @param p1 左侧压力传感器值
     * @param p2 右侧压力传感器值
     */
    fun sendCrawlerPressure(p1: Float, p2: Float) {
        // A reading taken while the crawler is offline is discarded entirely and does not restart
        // the removal timer.
        if (!ensureCrawlerConnection(MqttTopicEmun.crawlerSensorsPressure)) return
        mCrawlerPressure.apply {
            // Unlike the angle senders, non-finite pressures are published as 0.0f instead of
            // being skipped. The log tag still carries the raw values.
            pressure_1 = if (Math.abs(p1) <= Float.MAX_VALUE) p1 else 0.0f
            pressure_2 = if (Math.abs(p2) <= Float.MAX_VALUE) p2 else 0.0f
            ts = System.currentTimeMillis()
        }
        syncSensorData(
            MqttTopicEmun.crawlerSensorsPressure,
            mCrawlerPressure,
            "$p1,$p2",
            VALUE_SENSOR_OTHER
        )
    }

    /**
     * 将爬行器温度数据发送至 MQTT
     */
    fun sendCrawlerTemperature(temp: Float) {
        if (!ensureCrawlerConnection(MqttTopicEmun.crawlerSensorsTemperature)) return
        mCrawlerTemperature.apply {
            // A non-finite temperature is sent as 0.0f, while temp.toString() keeps the raw text
            // for the repeat check.
            this.value = if (Math.abs(temp) <= Float.MAX_VALUE) temp else 0.0f
            ts = System.currentTimeMillis()
        }
        syncSensorData(
            MqttTopicEmun.crawlerSensorsTemperature,
            mCrawlerTemperature,
            temp.toString(),
            VALUE_SENSOR_OTHER
        )
    }

    /**
     * 将吊臂高度数据发送至 MQTT
     */
    fun sendCrawlerLiftingHeight(height: Int) {
        // Integer height needs no finiteness check. VALUE_POSITION gives it the shorter 1 s repeat
        // cooldown.
        if (!ensureCrawlerConnection(MqttTopicEmun.crawlerSensorsLiftingheight)) return
        mCrawlerHeight.apply {
            this.height = height
            ts = System.currentTimeMillis()
        }
        syncSensorData(
            MqttTopicEmun.crawlerSensorsLiftingheight,
            mCrawlerHeight,
            height.toString(),
            VALUE_POSITION
        )
    }

    /**
     * 将爬行器横滚角、俯仰角发送至 MQTT
     */
    fun sendCrawlerRollAngle(roll: Float, pitch: Float) {
        if (!ensureCrawlerConnection(MqttTopicEmun.crawlerSensorsRolltiltangle)) return
        // Checked after ensureCrawlerConnection, so an invalid angle still keeps the crawler
        // marked online and re-arms its removal timer.
        if (shouldSkipInvalidSensorValue(
                MqttTopicEmun.crawlerSensorsRolltiltangle,
                roll,
                pitch
            )
        ) return
        mCrawlerRollAngle.apply {
            this.roll = roll
            tilt = pitch
            ts = System.currentTimeMillis()
        }
        syncSensorData(
            MqttTopicEmun.crawlerSensorsRolltiltangle,
            mCrawlerRollAngle,
            "$roll,$pitch",
            VALUE_POSITION
        )
    }

    /**
     * 将云台横滚角、俯仰角发送至 MQTT
     */
    fun sendCameraRollTiltAngle(roll: Float, tilt: Float) {
        // The camera angle shares the crawler connection check and timer; there is no separate
        // camera online flag here.
        if (!ensureCrawlerConnection(MqttTopicEmun.cameraSensorsRollTiltAngle)) return
        if (shouldSkipInvalidSensorValue(MqttTopicEmun.cameraSensorsRollTiltAngle, roll, tilt)) {
            return
        }

        // 将云台原始角度换算为俯仰角
        val angleY =
            if (tilt <= 270) {
                // For raw tilt 180, angleY is 90 and the published tilt is -90. For raw tilt 0,
                // angleY is -90 and the published tilt is 90.
                tilt - 90
            } else {
                // Above 270 the raw value wraps. For raw tilt 300, angleY is 300-360-90 = -150 and
                // the published tilt is 150.
                tilt - 360 + (-90)
            }
        mCameraRollTiltAngle.apply {
            this.roll = roll
            // The payload carries the negated angle, but the log tag below uses angleY un-negated.
            this.tilt = -angleY
            ts = System.currentTimeMillis()
        }
        syncSensorData(
            MqttTopicEmun.cameraSensorsRollTiltAngle,
            mCameraRollTiltAngle,
            "$roll,$angleY",
            VALUE_POSITION
        )
    }

    /**
     * 将传感器数据发送至 MQTT
     *
     * @param p1 左侧压力传感器值
     * @param p2 右侧压力传感器值
     */
    fun sendCameraPressure(p1: Float, p2: Float) {
        if (!ensureCrawlerConnection(MqttTopicEmun.cameraSensorsPressure)) return
        mCameraPressure.apply {
            // Same handling as the crawler pressure: non-finite values are published as 0.0f.
            pressure_1 = if (Math.abs(p1) <= Float.MAX_VALUE) p1 else 0.0f
            pressure_2 = if (Math.abs(p2) <= Float.MAX_VALUE) p2 else 0.0f
            ts = System.currentTimeMillis()
        }
        syncSensorData(
            MqttTopicEmun.cameraSensorsPressure,
            mCameraPressure,
            "$p1,$p2",
            VALUE_SENSOR_OTHER
        )
    }

    /**
     * No connection check and no syncSensorData throttle: a new bean is built on each call and
     * goes straight to sendSensorTopic. The only limit is the keyMessage cooldown and the 1 s
     * cadence of the caller in sendDrumMetercounter.
     */
    fun sendCameraLaserStatus(isOpen: Boolean) {
        val bean = MqttCameraSensorLaser().apply {
            // A status topic carries the args_on / args_off constants, not a boolean.
            status = (if (isOpen) MqttTopicEmun.args_on else MqttTopicEmun.args_off)
            ts = System.currentTimeMillis()
        }
        // VALUE_STATUS has no branch of its own in sendSensorTopic, so an unchanged state is
        // suppressed for COOLDOWN_OTHER (5 s).
        sendSensorTopic(
            MqttTopicEmun.cameraSensorsLaser,
            mGson.toJson(bean),
            isOpen.toString(),
            VALUE_STATUS
        )
    }

    /**
     * Same path as the laser status. It is called once per second from sendDrumMetercounter with
     * the stored autofocus preference.
     */
    fun sendCameraAutofocusStatus(isOpen: Boolean) {
        val bean = MqttCameraSensorAutofocus().apply {
            status = (if (isOpen) MqttTopicEmun.args_on else MqttTopicEmun.args_off)
            ts = System.currentTimeMillis()
        }
        sendSensorTopic(
            MqttTopicEmun.cameraSensorsAutoFocus,
            mGson.toJson(bean),
            isOpen.toString(),
            VALUE_STATUS
        )
    }

    /**
     * 卷扬筒计米器变化值
     *
     * @param meterValue    float;m;卷扬筒1当前计米器
     */
    fun sendDrumMetercounter(meterValue: Float) {
        // The drum counts as online if either the T100 or the Gator cable live data reports
        // online; a missing value counts as offline.
        val t1OnLine = T100CablelInfoLiveData.getInstance().value?.cableOnline ?: false
        val isOnline = t1OnLine || (GatorCablelInfoLiveData.getInstance().value?.cableOnline ?: false)

        // The drum is marked connected and announced only while the cable is online.
        if (!mIsCableConn && isOnline) {
            mIsCableConn = true
            sendAllDrumInfoTopic()
            sendSystemDeviceChangeInfoTopic(true)
        }

        val key = MqttTopicEmun.drumSensorsmetercounter1
        // An invalid meter value skips only the publish. The connection handling above and the 1 s
        // system block below still run.
        if (!shouldSkipInvalidSensorValue(key, meterValue)) {
            //保留两位小数
            val df = java.lang.String.format(Locale.US, "%.2f", meterValue)
            // Formatting with Locale.US guarantees a '.' decimal separator, so toFloat parses the
            // result. For example, 3.14159 becomes "3.14" and then 3.14f.
            val counterNumber2 = df.toFloat()
            mDrumMetercounter.apply {
                value = counterNumber2
                ts = System.currentTimeMillis()
            }
            val json = mGson.toJson(mDrumMetercounter)
            val lastJson = mLastSentJsonMap[key]
            val lastTime = mLastSentTimeMap[key] ?: 0L
            // Unlike syncSensorData, a changed value is published at once, and an unchanged one is
            // re-sent after 500 ms. Sending requires isOnline; each send pushes the 2.5 s drum
            // removal back.
            if (isOnline && (json != lastJson || System.currentTimeMillis() - lastTime >= sensorIntervalTime)) {
                mLastSentJsonMap[key] = json
                mLastSentTimeMap[key] = System.currentTimeMillis()
                BaseApplication.mHandle.removeCallbacks(mRemoveCableRunn)
                BaseApplication.mHandle.postDelayed(mRemoveCableRunn, 2500)
                val logValue = java.lang.String.format(Locale.US, "%.2f", meterValue)
                sendSensorTopic(key, json, logValue, VALUE_POSITION)
            }
        }

        // This 1 s cadence is driven by meter readings. The system time, autofocus and laser
        // status go out only while sendDrumMetercounter keeps being called, whether or not the
        // cable is online.
        if (System.currentTimeMillis() - mlastSendSysTime >= 1000) {
            mlastSendSysTime = System.currentTimeMillis()
            //频率保持对齐
            sendSystemTime()
            /*传感器限制为1秒*/
            sendCameraAutofocusStatus(SharePreferenceUtils.getIsOpenAutoFocuse())
            // A null laser value counts as 0 and is reported as off unless it equals
            // ControlArgs.dev_Open.
            val laserStatus = AllCrawlerControlHelper.getInstance().ptzLaserLiveData.value ?: 0
            sendCameraLaserStatus(laserStatus == ControlArgs.dev_Open)
        }
    }

    private fun sendSensorTopic(key: String, msg: String, keyMessage: String, valueType: Int) {
        val content = mTopicHistoryMap[key]
        val time = mTopicHistoryTimeMap[key] ?: 0L
        // VALUE_POSITION gets a 1000 ms cooldown; VALUE_STATUS and VALUE_SENSOR_OTHER both get
        // 5000 ms.
        val timeout = when (valueType) {
            VALUE_POSITION -> COOLDOWN_POSITION
            else -> COOLDOWN_OTHER
        }
        // The check compares the human-readable keyMessage, not the JSON. For example, tag "10"
        // sent at t=0 is dropped at t=800 and sent again at t=1200 for a position topic. A
        // different tag is always sent.
        if (content != null && keyMessage == content && System.currentTimeMillis() - time <= timeout) {
            return
        }
        // History is recorded before the publish is queued, so a publish that later fails still
        // starts the cooldown.
        mTopicHistoryMap[key] = keyMessage
        mTopicHistoryTimeMap[key] = System.currentTimeMillis()

        BaseApplication.MAIN_EXECUTOR.execute {
            // Sensor samples use QoS 0 and are not retained: a lost or missed sample is simply
            // superseded by the next one.
            MqttClient.getInstance().publish(key, msg, 0, false)
        }
    }

    private fun sendInfoTopic(key: String, msg: String) {
        BaseApplication.MAIN_EXECUTOR.execute {
            // Descriptor topics use QoS 1 and retained, so a client that subscribes later still
            // receives the last descriptor from the broker.
            MqttClient.getInstance().publish(key, msg, 1, true)
        }
    }

    fun sendAllCrawlerInfoTopic() {
        val mqttCrawler = MqttCrawler()
        // A null device name is published as an empty model string.
        mqttCrawler.model = T1WheelUtil.getDeviceName().orEmpty()
        mqttCrawler.cam_link = CameraPlayUtil.backCameraRtspAddr
        sendInfoTopic(MqttTopicEmun.crawlerInfo, mGson.toJson(mqttCrawler))

        val map: Map<String, Any> = mapOf(
            MqttTopicEmun.crawlerSensorsRolltiltangleInfo to MqttCrawlerSensorRolltiltAngleInfo(),
            MqttTopicEmun.crawler_Sensors_Temperature_Info to MqttCrawlerSensorTemperatureInfo(),
            MqttTopicEmun.cameraSensorsRolltiltangleInfo to MqttCameraSensorRollTiltAngleInfo(),
            MqttTopicEmun.cameraCommandRolltiltspeedInfo to MqttCameraCommandRolltiltspeedInfo(),
            MqttTopicEmun.crawlerSensorsLiftingheightInfo to MqttCrawlerSensorLiftingheightInfo(),
            MqttTopicEmun.crawlerSensorsPressureInfo to MqttCrawlerSensorPressureInfo(),
            MqttTopicEmun.crawlerCommandLeftrightspeedInfo to MqttCrawlerCommandLeftrightspeedInfo(),
            MqttTopicEmun.crawlerCommandLightingcontrolInfo to MqttCrawlerCommandLightingcontrolInfo(),
            MqttTopicEmun.crawlerCommandSondecontrolInfo to MqttCrawlerCommandSondecontrolInfo(),
            MqttTopicEmun.crawlerCommandClutchcontrolInfo to MqttCrawlerCommandCluthcontrolInfo(),
            MqttTopicEmun.cameraSensorsPressureInfo to MqttCameraSensorPressureInfo(),
            MqttTopicEmun.cameraCommandZoomcontrolInfo to MqttCameraCommandZoomcontrolInfo(),
            MqttTopicEmun.cameraCommandFocusecontrolInfo to MqttCameraCommandFocuscontrolInfo(),
            MqttTopicEmun.cameraCommandReset360controlInfo to MqttCameraCommandReset360controlInfo(),
            MqttTopicEmun.cameraCommandLightingcontrolInfo to MqttCameraCommandLightingcontrolInfo(),
            MqttTopicEmun.cameraCommandLaserInfo to MqttCameraCommandLaserInfo(),
            MqttTopicEmun.cameraSensorsLaserInfo to MqttCameraSensorLaserInfo(),
            MqttTopicEmun.cameraSensorsAutofocusInfo to MqttCameraSensorAutofocusInfo()
        )
        // Each entry is published as a default-constructed descriptor bean.
        map.forEach { (t, u) ->
            sendInfoTopic(t, mGson.toJson(u))
        }

        // The lifting-control descriptor is published only for devices that T1Util does not class
        // as no-lift-crane.
        if (!T1Util.isNoLiftCraneDevice()) {
            sendInfoTopic(
                MqttTopicEmun.crawlerCommandLiftingcontrolInfo,
                mGson.toJson(MqttCrawlerCommandLiftingcontrolInfo())
            )
        }

        // 动态摄像头(PTZ)信息
        val currentCameraInfo = CameraInfoLiveData.getInstance().value
        // The PTZ camera descriptor is published only when camera info exists with a typeNum other
        // than -1.
        val cameraTypeNum = currentCameraInfo?.typeNum ?: -1
        if (cameraTypeNum != -1) {
            sendCameraInfoTopic()
        }
    }

    fun sendCameraInfoTopic() {
        val camera = MqttCamera()
        val ptzCameraInfo = CameraInfoLiveData.getInstance().value
        // typeNum 8 maps to "C55"; any other value, including missing camera info, maps to "C90".
        camera.model = if (ptzCameraInfo?.typeNum == 8) "C55" else "C90"
        val ptzUrl = CameraPlayUtil.getPtzRtspUrl() ?: ""
        // A null PTZ URL becomes an empty link. Otherwise one user:password segment in the URL is
        // replaced by another before publishing.
        camera.cam_link = ptzUrl.replace("admin:PASSWORD_PLACEHOLDER", "stream:STREAM_PASSWORD_PLACEHOLDER")
        sendInfoTopic(MqttTopicEmun.cameraInfo, mGson.toJson(camera))
    }

    fun sendAllDrumInfoTopic() {
        // System-level descriptors are published together with the drum ones, so they appear only
        // once a cable connection has been announced or on a fresh broker connect while
        // mIsCableConn is set.
        mapOf(
            MqttTopicEmun.systemCommandSafetyInfo to MqttSystemSafetyInfo(),
            MqttTopicEmun.systemRefreshInfo to MqttSystemRefreshInfo(),
            MqttTopicEmun.systemTimeInfo to MqttSystemTimeInfo(),
            MqttTopicEmun.drumSensorsMetercounter1Info to MqttDrumSensorMetercounter1Info(),
            MqttTopicEmun.drumCommandCablecontrolInfo to MqttDrumCommandCablecontrolInfo(),
            MqttTopicEmun.drumCommandClutchcontrolInfo to MqttDrumCommandClutchcontrolInfo(),
            MqttTopicEmun.drumCommandSetMeterCounter1Info to MqttDrumCommandSetMeterCounter1Info()
        ).forEach { (key, value) ->
            sendInfoTopic(key, mGson.toJson(value))
        }

        val mqttSystem = MqttSystem().apply {
            // The system descriptor reports the app's own version name.
            mqtt_sw = AppUtils.getAppVersionName()
        }
        sendInfoTopic(MqttTopicEmun.systemInfo, mGson.toJson(mqttSystem))

        val mqttDrum = MqttDrum().apply {
            model = "DRC100"
        }
        sendInfoTopic(MqttTopicEmun.drumInfo, mGson.toJson(mqttDrum))
    }

    fun sendSystemDeviceChangeInfoTopic(isAdd: Boolean) {
        // The bean is built on the executor, so ts is the moment of execution, not of the call.
        BaseApplication.MAIN_EXECUTOR.execute {
            val mqttSystemRefresh = MqttSystemRefresh().apply {
                reason = (if (isAdd) MqttTopicEmun.args_DevAdd else MqttTopicEmun.args_DevRemove)
                ts = System.currentTimeMillis()
            }
            // QoS 1 without retain: add/remove notices are events, and only clients connected at
            // that moment receive them.
            MqttClient.getInstance().publish(
                MqttTopicEmun.systemRefresh,
                mGson.toJson(mqttSystemRefresh),
                1,
                false
            )
        }
    }

    /**
     * Starts at 0, so the first drum reading always triggers the 1 s system block.
     */
    private var mlastSendSysTime: Long = 0
    fun sendSystemTime() {
        BaseApplication.MAIN_EXECUTOR.execute {
            val mqttSystemTime = MqttSystemTime().apply {
                ts = System.currentTimeMillis()
            }
            try {
                MqttClient.getInstance().publish(
                    MqttTopicEmun.systemTime,
                    mGson.toJson(mqttSystemTime),
                    1,
                    false
                )
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                LogPlus.e(e.message)
            }
        }
    }

    companion object {
        /**
         * Value-type selectors passed to sendSensorTopic to pick the repeat cooldown.
         */
        const val VALUE_STATUS = 1
        const val VALUE_POSITION = 0
        const val VALUE_SENSOR_OTHER = 2
        /**
         * Cooldowns in ms for an unchanged keyMessage per value type.
         */
        const val COOLDOWN_STATUS = 5000L
        const val COOLDOWN_POSITION = 1000L
        const val COOLDOWN_OTHER = 5000L
        const val INVALID_SENSOR_LOG_INTERVAL = 5000L


        // 单例模式实现
        @Volatile
        private var instance: MqttDeviceHelper? = null

        fun getInstance(): MqttDeviceHelper {
            return instance ?: synchronized(this) {
                instance ?: MqttDeviceHelper().also { instance = it }
            }
        }
    }
}
