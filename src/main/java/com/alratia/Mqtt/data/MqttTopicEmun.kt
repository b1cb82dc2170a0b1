/*
 * Holds MQTT topic strings and payload argument values as companion-object members, so callers
 * read them as MqttTopicEmun.name without making an instance. Every topic is a device type, then
 * the literal level SN_UNKNOWN, then sensors, command or info levels. Most sensor and command
 * topics also have a twin with one more /info level. Nothing is computed here: other code picks a
 * topic from this list and pairs it with one of the args_ strings as the payload.
 */
package com.alratia.Mqtt.data

/**
 * The class has no members outside the companion object, so an instance carries nothing.
 */
class MqttTopicEmun {

    companion object{
         /**
          * MQTT splits topics on "/", so this topic has five levels. A subscription with exactly
          * this filter does not receive crawlerSensorsRolltiltangleInfo, because that topic adds a
          * sixth level, info.
          */
         val crawlerSensorsRolltiltangle = "crawler/SN_UNKNOWN/sensors/roll_tilt_angle"

         val crawlerSensorsLiftingheight = "crawler/SN_UNKNOWN/sensors/lifting_height"

         val crawlerSensorsPressure = "crawler/SN_UNKNOWN/sensors/pressure"

         val crawlerSensorsTemperature = "crawler/SN_UNKNOWN/sensors/temperature"

         /**
          * The name says left/right speed, but the last level is joystick_crawler_ctrl. Only the
          * string is matched by the broker.
          */
         val crawlerCommandLeftrightspeed = "crawler/SN_UNKNOWN/command/joystick_crawler_ctrl"

         val crawlerCommandLiftingcontrol = "crawler/SN_UNKNOWN/command/lifting_control"

         val crawlerCommandLightingcontrol = "crawler/SN_UNKNOWN/command/lighting_control"

         val crawlerCommandSondecontrol = "crawler/SN_UNKNOWN/command/sonde_control"

         val crawlerCommandClutchcontrol = "crawler/SN_UNKNOWN/command/clutch_control"


         val cameraSensorsRollTiltAngle = "camera/SN_UNKNOWN/sensors/roll_tilt_angle"

         val cameraSensorsPressure = "camera/SN_UNKNOWN/sensors/pressure"

         val cameraSensorsLaser = "camera/SN_UNKNOWN/sensors/laser"

         val cameraSensorsAutoFocus = "camera/SN_UNKNOWN/sensors/autofocus"

         val cameraCommandRolltiltspeed = "camera/SN_UNKNOWN/command/roll_tilt_speed"

         val cameraCommandZoomcontrol = "camera/SN_UNKNOWN/command/zoom_control"

         val cameraCommandFocusecontrol = "camera/SN_UNKNOWN/command/focus_control"

         /**
          * The name mentions reset 360, but the last topic level is macro. The string, not the
          * name, is what gets published.
          */
         val cameraCommandReset360control = "camera/SN_UNKNOWN/command/macro"

         val cameraCommandLightingcontrol = "camera/SN_UNKNOWN/command/lighting_control"

         val cameraCommandLaser = "camera/SN_UNKNOWN/command/laser"


         val drumSensorsmetercounter1 = "drum/SN_UNKNOWN/sensors/metercounter1"

         val drumCommandCablecontrol = "drum/SN_UNKNOWN/command/cable_control"

         val drumCommandClutchcontrol = "drum/SN_UNKNOWN/command/clutch_control"

         val drumCommandSetMeterCounter1Control = "drum/SN_UNKNOWN/command/set_metercounter1"


         /**
          * This crawler temperature /info topic is declared apart from the crawler /info block
          * further down, which has no temperature entry.
          */
         val crawler_Sensors_Temperature_Info = "crawler/SN_UNKNOWN/sensors/temperature/info"

        //系统相关
         val systemInfo = "system/SN_UNKNOWN/info"
         val  systemRefresh = "system/SN_UNKNOWN/refresh"
         val systemTime = "system/SN_UNKNOWN/time"

        val systemRefreshInfo = "system/SN_UNKNOWN/refresh/info"
        val systemTimeInfo = "system/SN_UNKNOWN/time/info"
        val systemCommandSafetyInfo = "system/SN_UNKNOWN/command/safety/info"

        val systemCommandSafety = "system/SN_UNKNOWN/command/safety"



         /**
          * Each /info topic here is its data topic plus an /info level. drumInfo, crawlerInfo,
          * cameraInfo and systemInfo sit directly under the SN_UNKNOWN level instead.
          */
         val drumInfo = "drum/SN_UNKNOWN/info"
         val  drumSensorsMetercounter1Info = "drum/SN_UNKNOWN/sensors/metercounter1/info"
         val drumCommandCablecontrolInfo = "drum/SN_UNKNOWN/command/cable_control/info"
        val drumCommandClutchcontrolInfo = "drum/SN_UNKNOWN/command/clutch_control/info"
        val drumCommandSetMeterCounter1Info = "drum/SN_UNKNOWN/command/set_metercounter1/info"


        val crawlerInfo = "crawler/SN_UNKNOWN/info"
        val crawlerSensorsRolltiltangleInfo = "crawler/SN_UNKNOWN/sensors/roll_tilt_angle/info"
        val crawlerSensorsLiftingheightInfo = "crawler/SN_UNKNOWN/sensors/lifting_height/info"
        val crawlerSensorsPressureInfo = "crawler/SN_UNKNOWN/sensors/pressure/info"
        val crawlerCommandLeftrightspeedInfo = "crawler/SN_UNKNOWN/command/joystick_crawler_ctrl/info"
        val crawlerCommandLiftingcontrolInfo = "crawler/SN_UNKNOWN/command/lifting_control/info"
        val crawlerCommandLightingcontrolInfo = "crawler/SN_UNKNOWN/command/lighting_control/info"
        val crawlerCommandSondecontrolInfo = "crawler/SN_UNKNOWN/command/sonde_control/info"
        val crawlerCommandClutchcontrolInfo = "crawler/SN_UNKNOWN/command/clutch_control/info"

        val cameraInfo = "camera/SN_UNKNOWN/info"
        val cameraSensorsRolltiltangleInfo = "camera/SN_UNKNOWN/sensors/roll_tilt_angle/info"
        val cameraSensorsPressureInfo = "camera/SN_UNKNOWN/sensors/pressure/info"
        val cameraSensorsLaserInfo = "camera/SN_UNKNOWN/sensors/laser/info"
        val cameraSensorsAutofocusInfo = "camera/SN_UNKNOWN/sensors/autofocus/info"
        val cameraCommandRolltiltspeedInfo = "camera/SN_UNKNOWN/command/roll_tilt_speed/info"
        val cameraCommandZoomcontrolInfo = "camera/SN_UNKNOWN/command/zoom_control/info"
        val cameraCommandFocusecontrolInfo = "camera/SN_UNKNOWN/command/focus_control/info"
        val cameraCommandReset360controlInfo = "camera/SN_UNKNOWN/command/macro/info"
        val cameraCommandLightingcontrolInfo = "camera/SN_UNKNOWN/command/lighting_control/info"
        val cameraCommandLaserInfo = "camera/SN_UNKNOWN/command/laser/info"



         /**
          * These two are val, like every topic above, and cannot be reassigned. Every args_ value
          * from here on is a var.
          */
         val  args_DevAdd = "device_added"
         val  args_DevRemove = "device_removed"

         /**
          * Because these are var, any code can reassign them at runtime. Every later read through
          * the companion object then sees the new value.
          */
         var args_crawlerLifting_Up = "up"
         var args_crawlerLifting_Down = "down"
         var args_crawlerLifting_Stop = "stop"

         /**
          * args_Stop and args_crawlerLifting_Stop both hold "stop", and args_off and
          * args_sonde_off both hold "off". Code that compares payload strings cannot tell which of
          * each pair was used.
          */
         var args_Stop = "stop"
        var args_on = "on"
        var args_off = "off"
        var args_ZoomIn = "zoom_in"
        var args_ZoomOut = "zoom_out"
        var args_FocusNear = "near"
        var args_FocusFar = "far"
        var args_AutoFocus = "autofocus"
        var args_Reset = "reset"
        /**
         * These payloads contain spaces, unlike the other argument values, so they must be
         * compared as whole strings.
         */
        var args_Auto360ModeLeft = "auto 360 mode left"
        var args_Auto360ModeRight = "auto 360 mode right"

        var args_Drum_Retract = "retract"
        var args_Drum_Deploy = "deploy"
        var args_Drum_Hold = "hold"


        var args_sonde_off = "off"
        /**
         * Sonde frequencies are text with unit suffixes, for example "33kHz", not numbers.
         */
        var args_sonde_512Hz = "512Hz"
        var args_sonde_640Hz = "640Hz"
        var args_sonde_33kHz = "33kHz"

        var args_System_DisableMotion = "disable_motion"








    }

}
