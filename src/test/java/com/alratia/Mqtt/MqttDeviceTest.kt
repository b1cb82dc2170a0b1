package com.alratia.Mqtt

import android.app.Application
import android.os.Looper
import com.alratia.Mqtt.data.MqttCableSetMetercounterLivedata
import com.alratia.Mqtt.data.MqttTopicEmun
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.paho.client.mqttv3.MqttClient as PeerClient

/** MQTT through a real broker on loopback: the app's status reaches a subscriber and a remote command reaches the app. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MqttDeviceTest {
    @get:Rule val tmp = TemporaryFolder()
    private val broker = Server()
    private var peer: PeerClient? = null

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @After
    fun stop() {
        MqttClient.getInstance().disconnect()
        runCatching { peer?.disconnect(); peer?.close() }
        broker.stopServer()
    }

    @Test
    fun statusIsPublishedAndRemoteCommandIsCarriedOut() {
        broker.startServer(MemoryConfig(Properties().apply {
            setProperty("host", "127.0.0.1")
            setProperty("port", "1883")
            setProperty("websocket_port", "disabled")
            setProperty("allow_anonymous", "true")
            setProperty("persistence_enabled", "false")
            setProperty("telemetry_enabled", "false")
            setProperty("data_path", tmp.root.absolutePath)
        }))
        val seen = CopyOnWriteArrayList<Pair<String, String>>()
        peer = PeerClient("tcp://127.0.0.1:1883", "test-peer", MemoryPersistence()).apply {
            connect()
            subscribe("system/SN_UNKNOWN/#") { topic, message -> seen += topic to String(message.payload) }
        }
        val meterCounter = MqttCableSetMetercounterLivedata.getInstance()

        // As LifecycleForMqtt joins them: the device helper takes the client's listener, then the client connects.
        MqttDeviceHelper.getInstance()
        MqttClient.getInstance().connect(RuntimeEnvironment.getApplication())

        waitFor("the device-added status") {
            seen.any { it.first == MqttTopicEmun.systemRefresh && it.second.contains(MqttTopicEmun.args_DevAdd) }
        }
        // Retained, so it reaches the app once its command subscriptions are in place.
        peer!!.publish(MqttTopicEmun.drumCommandSetMeterCounter1Control,
            MqttMessage("{\"value\":12.5}".toByteArray()).apply { qos = 1; isRetained = true })
        waitFor("the meter counter command") { meterCounter.value == 12.5f }
        assertEquals(12.5f, meterCounter.value)
    }
}
