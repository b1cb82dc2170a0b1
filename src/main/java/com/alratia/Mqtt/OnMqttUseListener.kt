/*
 * Callbacks that MqttClient sends for connection results, connection loss and incoming messages.
 */
package com.alratia.Mqtt

import org.eclipse.paho.client.mqttv3.MqttMessage

interface OnMqttUseListener {
    fun connectSuccesss()
    fun connectFailed()
    fun connectOut()
    fun messageArrived(topic: String, message: MqttMessage)

}
