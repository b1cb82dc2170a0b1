/*
 * Turns incoming MQTT control messages for the camera pan-tilt head, crawler, cable drum and
 * system safety into calls on the device control singletons. messageArrived is the single entry
 * point: it drops messages without a payload, matches the topic against MqttTopicEmun constants,
 * and passes the raw bytes to one private handler. Each handler decodes the bytes as UTF-8 JSON
 * through the shared BaseApplication Gson into a command class, compares a field with
 * MqttTopicEmun argument constants, and issues the matching control call. Values that match no
 * constant cause no call. Each handler catches its own exceptions, so a malformed message stops
 * only that handler. The only state the receiver keeps is the delay helper used by the 360 modes.
 */
package com.alratia.Mqtt

import android.util.Log

import com.alratia.Mqtt.data.MqttCableSetMetercounterLivedata
import com.alratia.Mqtt.data.MqttTopicEmun
import com.alratia.Mqtt.data.mqttCommands.MqttCameraCommandFocusControl
import com.alratia.Mqtt.data.mqttCommands.MqttCameraCommandLaser
import com.alratia.Mqtt.data.mqttCommands.MqttCameraCommandLightingcontrol
import com.alratia.Mqtt.data.mqttCommands.MqttCameraCommandReset360control
import com.alratia.Mqtt.data.mqttCommands.MqttCameraCommandRolltiltspeed
import com.alratia.Mqtt.data.mqttCommands.MqttCameraCommandZoomControl
import com.alratia.Mqtt.data.mqttCommands.MqttCrawlerCommandCluthcontrol
import com.alratia.Mqtt.data.mqttCommands.MqttCrawlerCommandLeftrightspeed
import com.alratia.Mqtt.data.mqttCommands.MqttCrawlerCommandLiftingOperation
import com.alratia.Mqtt.data.mqttCommands.MqttCrawlerCommandLightingcontrol
import com.alratia.Mqtt.data.mqttCommands.MqttCrawlerCommandSondecontrol
import com.alratia.Mqtt.data.mqttCommands.MqttDrumCommandCableControl
import com.alratia.Mqtt.data.mqttCommands.MqttDrumCommandClutchControl
import com.alratia.Mqtt.data.mqttCommands.MqttDrumCommandSetMeterCounter1Control
import com.alratia.Mqtt.data.mqttSystemCommands.MqttSystemCommandSafety
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCameraControl
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.protocolForGatorCable.GatorCableControlHelper
import com.alratia.T100.util.TaskDelayHelper
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.WheelControlUtils

import java.nio.charset.StandardCharsets

import org.eclipse.paho.client.mqttv3.MqttMessage

class MqttDeviceCommandReceiver {
    /**
     * Log tag shared by every handler in this receiver.
     */
    private val TAG = "MqttDevCommandReceiver"

    /**
     * Dispatches one message by exact string equality of the topic (Kotlin == on strings compares
     * content). The chain is first-match-wins, and a topic equal to none of the listed constants
     * is ignored without logging. The topic is nullable, and a null topic only matches a constant
     * that is also null.
     */
    fun messageArrived(topic: String?, message: MqttMessage?) {
        // A missing message and a message with a null payload both end here. After this check,
        // message.payload is known to be non-null for every branch below.
        if(message?.payload == null) {
            Log.e(TAG, "messageArrived: ${topic} get the message is NULL!!!")
            return
        }
        if(topic == MqttTopicEmun.cameraCommandRolltiltspeed){
            ptzAction(message.payload)
        }else if(topic == MqttTopicEmun.cameraCommandZoomcontrol) {
            ptzZoomAction(message.payload)
        } else if(topic == MqttTopicEmun.cameraCommandFocusecontrol) {
            ptzFocuseAction(message.payload)
        } else if(topic == MqttTopicEmun.cameraCommandReset360control) {
            ptzOtherAction(message.payload)
        } else if(topic == MqttTopicEmun.cameraCommandLightingcontrol) {
            ptzLightAction(message.payload)
        } else if(topic == MqttTopicEmun.cameraCommandLaser) {
            ptzLaserAction(message.payload)
        }else if(topic == MqttTopicEmun.crawlerCommandLeftrightspeed) {
            crawlerCommandLeftRightspeed(message.payload)
        } else if(topic == MqttTopicEmun.crawlerCommandLiftingcontrol) {
            crawlerCommandLiftingOperation(message.payload)
        } else if(topic == MqttTopicEmun.crawlerCommandLightingcontrol) {
            crawlerCommandLight(message.payload)
        } else if(topic == MqttTopicEmun.crawlerCommandSondecontrol) {
            crawlerCommandSondeOperation(message.payload)
        } else if(topic == MqttTopicEmun.crawlerCommandClutchcontrol) {
            crawlerCommandClutchControl(message.payload)
        } else if(topic == MqttTopicEmun.drumCommandCablecontrol) {
            drumCommandCableControl(message.payload)
        } else if(topic == MqttTopicEmun.drumCommandClutchcontrol) {
            drumCommandClutchControl(message.payload)
        } else if(topic == MqttTopicEmun.systemCommandSafety) {
            systemCommandSaftyControl(message.payload)
        }else if(topic == MqttTopicEmun.drumCommandSetMeterCounter1Control) {
            drumCommandCableSetMeterCounterControl(message.payload)
        }
    }

    /**
     * Forwards the decoded meter-counter value to the MqttCableSetMetercounterLivedata singleton
     * instead of driving hardware directly. Whoever observes that object applies the new count.
     */
    private fun drumCommandCableSetMeterCounterControl(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(
                    s,
                    MqttDrumCommandSetMeterCounter1Control::class.java
                );
            // The command is logged before posting, so the log shows the value even if posting
            // fails.
            Log.d(TAG, "XXdrumCommandCableSetMeterCounterControl: $messageSenser")

            // postValue is only reached if decoding succeeded. If Gson returns null or the JSON
            // cannot be read, the exception goes to the catch below.
            MqttCableSetMetercounterLivedata.getInstance()
                .postValue(messageSenser.value)
        } catch (e: Exception) {
            // Unlike the other handlers, this one also writes the failure to the log under TAG,
            // not only to the stack trace.
            Log.d(TAG, "drumCommandCableSetMeterCounterControl: $e")

            e.printStackTrace()
        }
    }

    /**
     * Emergency stop path: only the DisableMotion operation has an effect. Any other operation
     * string is accepted and ignored.
     */
    private fun systemCommandSaftyControl(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser = BaseApplication.mGson.fromJson(s, MqttSystemCommandSafety::class.java);
            // Stops every motion source this receiver drives: cable wire, crawler travel, lift
            // crane and pan-tilt head. Each stop is a separate call, so a throw in an earlier call
            // skips the later ones.
            if(messageSenser.operation == MqttTopicEmun.args_System_DisableMotion) {
                AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Stop)
                AllCrawlerControlHelper.getInstance().setCrawlAction(ControlArgs.action_Stop)
                AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Stop)
                AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.PTZ_Stop)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Drum clutch goes through GatorCableControlHelper, while the crawler clutch below uses
     * AllCrawlerControlHelper. Off maps to 0 and on maps to 1, and any other clutch_control value
     * sends nothing.
     */
    private fun drumCommandClutchControl(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)

            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttDrumCommandClutchControl::class.java);
            if(messageSenser.clutch_control == MqttTopicEmun.args_off) {
                GatorCableControlHelper.getInstance().cableCluthSwitch(0);
            }else if(messageSenser.clutch_control == MqttTopicEmun.args_on) {
                GatorCableControlHelper.getInstance().cableCluthSwitch(1);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Speed and force are applied on every message, before and regardless of which cable_control
     * value arrives. So a message whose cable_control matches no constant still changes speed and
     * force.
     */
    private fun drumCommandCableControl(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttDrumCommandCableControl::class.java);
            AllCableControlHelper.getInstance().setWireSpeed(messageSenser.speed);
            // Force is scaled by three before it is passed on. For example, force 20 is sent as
            // 60. Values are not clamped here.
            AllCableControlHelper.getInstance().setCableLijuCur(messageSenser.force * 3);
            // Retract does more than reel in the wire. On the same cable helper it also sets the
            // crawl move action to Down and fixes the crawler speed level at 50, in that order
            // after the wire action.
            if(messageSenser.cable_control == MqttTopicEmun.args_Drum_Retract) {
                AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Take)
                AllCableControlHelper.getInstance().setCrawlMoveAction(ControlArgs.action_Down)
                AllCableControlHelper.getInstance().setCrawlerSpeedLevel(50)
            }else if(messageSenser.cable_control == MqttTopicEmun.args_Drum_Deploy) {
                AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Put)
            }else if(messageSenser.cable_control == MqttTopicEmun.args_Drum_Hold) {
                AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Stop)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps clutch_control off to 0 and on to 1 for the crawler clutch. Any other string leaves the
     * clutch untouched.
     */
    private fun crawlerCommandClutchControl(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttCrawlerCommandCluthcontrol::class.java);
            if(messageSenser.clutch_control == MqttTopicEmun.args_off) {
                AllCrawlerControlHelper.getInstance().setClutch(0);
            }else if(messageSenser.clutch_control == MqttTopicEmun.args_on) {
                AllCrawlerControlHelper.getInstance().setClutch(1);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both light fields are passed through unchanged and always both set. The near-field value
     * goes to setPtzLight and the far-field value to setFarLight, so a message must carry both
     * levels.
     */
    private fun ptzLightAction(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttCameraCommandLightingcontrol::class.java);
            AllCrawlerControlHelper.getInstance().setPtzLight(messageSenser.near_field_light);
            AllCrawlerControlHelper.getInstance().setFarLight(messageSenser.far_field_light);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Laser on and off map to the dev_Open and dev_Close switch arguments. Any other operation
     * leaves the laser as it is.
     */
    private fun ptzLaserAction(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttCameraCommandLaser::class.java);
            if(messageSenser.operation == MqttTopicEmun.args_on) {
                AllCrawlerControlHelper.getInstance().setPtzLaserSwitch(ControlArgs.dev_Open);
            }else if(messageSenser.operation == MqttTopicEmun.args_off) {
                AllCrawlerControlHelper.getInstance().setPtzLaserSwitch(ControlArgs.dev_Close);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Selects the sonde transmitter mode. All four recognised values, including off, go through
     * the same set512WirelessTransmitter call with different ControlArgs. Unrecognised values send
     * nothing.
     */
    private fun crawlerCommandSondeOperation(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttCrawlerCommandSondecontrol::class.java);
            if(messageSenser.sonde_control == MqttTopicEmun.args_sonde_off) {
                AllCrawlerControlHelper.getInstance().set512WirelessTransmitter(ControlArgs.sondsClose);
            }else if(messageSenser.sonde_control == MqttTopicEmun.args_sonde_512Hz) {
                AllCrawlerControlHelper.getInstance().set512WirelessTransmitter(ControlArgs.sonds512Hz);
            }else if(messageSenser.sonde_control == MqttTopicEmun.args_sonde_640Hz) {
                AllCrawlerControlHelper.getInstance().set512WirelessTransmitter(ControlArgs.sonds640Hz);
            }else if(messageSenser.sonde_control == MqttTopicEmun.args_sonde_33kHz) {
                AllCrawlerControlHelper.getInstance().set512WirelessTransmitter(ControlArgs.sonds33kHz);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the rear light field is used. It is forwarded as decoded.
     */
    private fun crawlerCommandLight(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttCrawlerCommandLightingcontrol::class.java);
            AllCrawlerControlHelper.getInstance().setbackLight(messageSenser.rear_light);

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Up, Down and Stop map one-to-one to the lift crane arguments. Any other operation string is
     * ignored, so an unknown value does not stop a crane already moving.
     */
    private fun crawlerCommandLiftingOperation(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttCrawlerCommandLiftingOperation::class.java);
            if(messageSenser.operation == MqttTopicEmun.args_crawlerLifting_Up) {
                AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Up)
            }else if(messageSenser.operation == MqttTopicEmun.args_crawlerLifting_Down) {
                AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Down)
            }else if(messageSenser.operation == MqttTopicEmun.args_crawlerLifting_Stop) {
                AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Stop)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns a joystick pair into one crawler action plus a rate. The x and y values are given to
     * WheelControlUtils.calculateControl with bounds -100 and 100.
     */
    private fun crawlerCommandLeftRightspeed(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttCrawlerCommandLeftrightspeed::class.java);
            // Gson returns null for an empty payload, and this check skips such messages without
            // an exception.
            if(messageSenser != null) {
                //take action.
                val axis = intArrayOf(
                    messageSenser.joystick_x,
                    messageSenser.joystick_y,
                )
                // Element 0 of the result is read as an action code and element 1 as a rate. Only
                // codes 0 to 4 are handled: stop, up, down, left and right.
                val control_cmd = WheelControlUtils.calculateControl(axis, -100, 100);
                Log.d(TAG, "messageArrived crawler: ${control_cmd.get(0)},${control_cmd.get(1)}")
                val action = control_cmd.get(0)
                // The rate is widened to Double for setCrawlActionWithDistanceRate. The pan-tilt
                // path below instead scales it by ten into an Int.
                val distanceRate = control_cmd.get(1).toDouble()

                // Comparisons are exact float equality, so any code other than exactly 0, 1, 2, 3
                // or 4 sends no command and leaves the crawler in its previous action.
                if(action == 0f) {
                    AllCrawlerControlHelper.getInstance().setCrawlActionWithDistanceRate(ControlArgs.action_Stop, distanceRate)
                }else if(action == 1f) {
                    AllCrawlerControlHelper.getInstance().setCrawlActionWithDistanceRate(ControlArgs.action_Up, distanceRate)
                }else if(action == 2f) {
                    AllCrawlerControlHelper.getInstance().setCrawlActionWithDistanceRate(ControlArgs.action_Down, distanceRate)
                }else if(action == 3f) {
                    AllCrawlerControlHelper.getInstance().setCrawlActionWithDistanceRate(ControlArgs.action_Left, distanceRate)
                }else if(action == 4f) {
                    AllCrawlerControlHelper.getInstance().setCrawlActionWithDistanceRate(ControlArgs.action_Right, distanceRate)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A single helper per receiver instance. Delayed tasks posted from ptzOtherAction outlive the
     * call that posted them.
     */
    private var mTimeTask = TaskDelayHelper()
    /**
     * Handles reset and the two automatic 360 modes. Left and right are treated identically here,
     * so the direction in the message is not passed on.
     */
    private fun ptzOtherAction(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttCameraCommandReset360control::class.java);
            // Reset is sent immediately as a single pan-tilt action.
            if(messageSenser.operation == MqttTopicEmun.args_Reset) {
                AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_Reset)
            }else if((messageSenser.operation == MqttTopicEmun.args_Auto360ModeLeft) ||
                (messageSenser.operation == MqttTopicEmun.args_Auto360ModeRight)) {
                // For either 360 mode, the head is first put into ptz_NoAction, and ptz_SetRound
                // is only issued later through mTimeTask under the key "Ptz_SetRound". The
                // ordering ensures the no-action state is sent before the round mode starts.
                AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_NoAction)
                mTimeTask.postDelay("Ptz_SetRound", 2) {
                    AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_SetRound)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Auto-focus, near and far each switch one camera function on. Stop switches off both manual
     * focus directions but does not call setFocuseAutoChange, so auto-focus stays as set.
     */
    private fun ptzFocuseAction(payloadBytes: ByteArray) {
        Log.d(TAG, "ptzFocuseAction: ================")
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttCameraCommandFocusControl::class.java);
            if(messageSenser.focus == MqttTopicEmun.args_AutoFocus) {
                AllCameraControl.getInstance().setFocuseAutoChange(true)
            }else if(messageSenser.focus == MqttTopicEmun.args_FocusNear) {
                AllCameraControl.getInstance().focuseNear(true)
            }else if(messageSenser.focus == MqttTopicEmun.args_FocusFar) {
                AllCameraControl.getInstance().focuseFar(true)
            }else if(messageSenser.focus == MqttTopicEmun.args_Stop) {
                AllCameraControl.getInstance().focuseNear(false)
                AllCameraControl.getInstance().focuseFar(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * ZoomIn drives zoomFar and ZoomOut drives zoomNear. Stop clears both directions, so a stop
     * works whichever direction was active.
     */
    private fun ptzZoomAction(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttCameraCommandZoomControl::class.java);
            if(messageSenser.zoom == MqttTopicEmun.args_ZoomIn) {
                AllCameraControl.getInstance().zoomFar(true)
            }else if(messageSenser.zoom == MqttTopicEmun.args_ZoomOut) {
                AllCameraControl.getInstance().zoomNear(true)
            }else if(messageSenser.zoom == MqttTopicEmun.args_Stop) {
                AllCameraControl.getInstance().zoomNear(false)
                AllCameraControl.getInstance().zoomFar(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same joystick-to-action scheme as the crawler, using the roll and tilt motor values. Here
     * the rate becomes the pan-tilt speed.
     */
    private fun ptzAction(payloadBytes: ByteArray) {
        try {
            val s = String(payloadBytes, StandardCharsets.UTF_8)
            val messageSenser =
                BaseApplication.mGson.fromJson(s, MqttCameraCommandRolltiltspeed::class.java);
            Log.d(TAG, "get the camera Action command: $s")
            // Skips the message when Gson yields null, for example for an empty payload.
            if(messageSenser != null) {
                //take action.
                val axis = intArrayOf(
                    messageSenser.roll_mot,
                    messageSenser.tilt_mot,
                )
                val control_cmd = WheelControlUtils.calculateControl(axis, -100, 100);
                Log.d(TAG, "messageArrived ptz: ${control_cmd.get(0)},${control_cmd.get(1)}")
                val action = control_cmd.get(0)
                // The rate stays a Float here. It is converted only when the speed is computed
                // below.
                val distanceRate = control_cmd.get(1)

                // Speed is set before the action on every message, including stop. The rate is
                // multiplied by ten and truncated toward zero. For example, a rate of 0.55 gives
                // 5.5, which becomes speed 5, and any rate below 0.1 gives speed 0.
                AllCrawlerControlHelper.getInstance().setPtzSpeed((10*distanceRate).toInt());
                // Action codes 1 to 4 map to top, bottom, left and right. Code 0 stops the head,
                // and any other value sends only the speed change from the line above.
                if(action == 0f) {
                    AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.PTZ_Stop)
                } else if(action == 1f) {
                    AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_Top)
                } else if(action == 2f) {
                    AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_Bottom)
                } else if(action == 3f) {
                    AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_Left)
                }else if(action == 4f) {
                    AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.ptz_Right)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
