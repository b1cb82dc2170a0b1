package com.alratia.Mqtt

import com.alratia.Mqtt.data.MqttTopicEmun
import com.alratia.robot.base.HmxApplication
import com.alratia.robot.ui.activitys.HmxNewMainActivity
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.waitFor
import com.google.gson.JsonParser
import io.moquette.broker.Server
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.devices.StandinCrawler
import standin.devices.StandinT1Cable
import standin.devices.UdpStandin
import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.paho.client.mqttv3.MqttClient as PeerClient

/**
 * The descriptions the app publishes for the crawler's and camera's commands once the crawler is online, as the main
 * screen joins MQTT (see MqttDeviceTest), through a real broker on loopback with the stand-in T1 cable drum and T1
 * crawler. A class of its own: the app's MQTT singletons connect once per JVM, and each test class runs in its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HmxApplication::class)
class MqttCrawlerDescriptionsTest {
    @get:Rule val tmp = TemporaryFolder()
    private val broker = Server()
    private val devices = UdpStandin(20108, StandinT1Cable(), StandinCrawler(StandinCrawler.Protocol.T1))
    private var peer: PeerClient? = null
    private var screen: ActivityController<HmxNewMainActivity>? = null

    @After
    fun stop() {
        screen?.pause()?.stop()?.destroy()
        runCatching { peer?.disconnect(); peer?.close() }
        broker.stopServer()
        devices.stop()
        AllCrawlerControlHelper.getInstance().suspendNetworkConnections()
    }

    @Test
    fun macroCommandDescriptionOffersEveryOperationTheCameraTakes() {
        val seen = CopyOnWriteArrayList<Pair<String, String>>()
        peer = startBrokerAndPeer(broker, tmp, "camera/SN_UNKNOWN/#", seen)
        devices.start()
        // the crawler helpers are singletons that outlive an earlier test's application: detect afresh, as at start
        AllCrawlerControlHelper.getInstance().restartNetworkConnections()
        screen = Robolectric.buildActivity(HmxNewMainActivity::class.java).setup()

        val topic = MqttTopicEmun.cameraCommandReset360controlInfo
        waitFor("the macro command's description", 30_000) { seen.any { it.first == topic } }
        val fields = JsonParser.parseString(seen.last { it.first == topic }.second).asJsonObject["fields"].asJsonObject
        val range = fields["operation"].asJsonObject["range"].asJsonArray.map { it.asString }.toSet()
        // the camera takes a reset and the auto 360 mode in either direction (MqttDeviceCommandReceiver acts on all three)
        assertEquals(setOf("reset", "auto 360 mode left", "auto 360 mode right"), range)
    }
}
