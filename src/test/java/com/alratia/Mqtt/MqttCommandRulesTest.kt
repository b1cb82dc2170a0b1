/*
 * Feeds MqttDeviceCommandReceiver three malformed set-meter-counter commands and checks that the
 * counter LiveData keeps its value, then sends one valid command and checks that the counter takes
 * its value.
 */
package com.alratia.Mqtt

import android.app.Application
import android.os.Looper
import com.alratia.Mqtt.data.MqttCableSetMetercounterLivedata
import com.alratia.Mqtt.data.MqttTopicEmun
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Command routing rules: exact topics only, bad payloads dropped without touching the device state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MqttCommandRulesTest {
    @Test
    fun onlyAWellFormedCommandOnItsExactTopicIsApplied() {
        val counter = MqttCableSetMetercounterLivedata.getInstance()
        // The counter is a singleton, so the check compares against its value at entry rather than
        // against a fixed number.
        val before = counter.value
        val receiver = MqttDeviceCommandReceiver()
        val topic = MqttTopicEmun.drumCommandSetMeterCounter1Control
        receiver.messageArrived(topic, MqttMessage("not json".toByteArray()))
        receiver.messageArrived("$topic/extra", MqttMessage("{\"value\":3}".toByteArray()))
        receiver.messageArrived(topic, null)
        // Runs anything posted to the main looper, so an update the receiver posted would show
        // before the assert.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, counter.value)

        // A fractional value is accepted: 3.5 arrives as the float 3.5f.
        receiver.messageArrived(topic, MqttMessage("{\"value\":3.5}".toByteArray()))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3.5f, counter.value)
    }
}
