package com.alratia.Mqtt

import android.os.Looper
import android.widget.TextView
import com.alratia.R
import com.alratia.Mqtt.data.MqttTopicEmun
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.ui.activitys.HmxNewMainActivity
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.devices.StandinT1Cable
import standin.devices.UdpStandin
import java.time.Duration
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.paho.client.mqttv3.MqttClient as PeerClient

/**
 * MQTT as the main screen joins it (LifecycleForMqtt pings the broker once a cable drum is online, then connects),
 * through a real broker on loopback with the stand-in T1 cable drum: the app's status reaches a subscriber, and a
 * remote set_metercounter1 sets the relative meter as its keypad does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class MqttDeviceTest {
    @get:Rule val tmp = TemporaryFolder()
    private val broker = Server()
    private val drum = UdpStandin(20108, StandinT1Cable())
    private var peer: PeerClient? = null
    private var screen: ActivityController<HmxNewMainActivity>? = null

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @After
    fun stop() {
        screen?.pause()?.stop()?.destroy()
        runCatching { peer?.disconnect(); peer?.close() }
        broker.stopServer()
        drum.stop()
    }

    @Test
    fun mainScreenConnectsAndSetMetercounter1SetsTheRelativeMeter() {
        val seen = CopyOnWriteArrayList<Pair<String, String>>()
        peer = startBrokerAndPeer(broker, tmp, "system/SN_UNKNOWN/#", seen)
        drum.start()
        val activity = Robolectric.buildActivity(HmxNewMainActivity::class.java).setup().also { screen = it }.get()

        waitFor("the device-added status") {
            seen.any { it.first == MqttTopicEmun.systemRefresh && it.second.contains(MqttTopicEmun.args_DevAdd) }
        }
        val relative = activity.findViewById<TextView>(R.id.tvDrumDistanceRelative)
        waitFor("the relative meter at 0") { relative.text.startsWith("0.00") }
        // Retained, so it reaches the app once its command subscriptions are in place.
        peer!!.publish(MqttTopicEmun.drumCommandSetMeterCounter1Control,
            MqttMessage("{\"value\":12.5}".toByteArray()).apply { qos = 1; isRetained = true })
        waitFor("the relative meter set by the command") { relative.text.startsWith("12.50") }
    }
}

/** Starts the moquette broker on 127.0.0.1:1883 and connects a peer that records each (topic, payload) under [filter]. */
internal fun startBrokerAndPeer(broker: Server, tmp: TemporaryFolder, filter: String, seen: MutableList<Pair<String, String>>): PeerClient {
    broker.startServer(MemoryConfig(Properties().apply {
        setProperty("host", "127.0.0.1")
        setProperty("port", "1883")
        setProperty("websocket_port", "disabled")
        setProperty("allow_anonymous", "true")
        setProperty("persistence_enabled", "false")
        setProperty("telemetry_enabled", "false")
        setProperty("data_path", tmp.root.absolutePath)
    }))
    return PeerClient("tcp://127.0.0.1:1883", "test-peer", MemoryPersistence()).apply {
        connect()
        subscribe(filter) { topic, message -> seen += topic to String(message.payload) }
    }
}
