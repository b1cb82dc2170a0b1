package com.alratia.Mqtt.data

/**
 * Every topic has the fixed level SN_UNKNOWN as its second level. An exact MQTT match needs the
 * device to publish under that same level.
 */
class MqttTopicEmun {

    companion object{
         val CrawlerSensorsRolltiltangle = "crawler/SN_UNKNOWN/sensors/roll_tilt_angle"

         val CrawlerSensorsLiftingheight = "crawler/SN_UNKNOWN/sensors/lifting_height"

         val CrawlerSensorsPressure = "crawler/SN_UNKNOWN/sensors/pressure"

         val CrawlerSensorsTemperature = "crawler/SN_UNKNOWN/sensors/temperature"

         val CrawlerCommandLeftrightspeed = "crawler/SN_UNKNOWN/command/joystick_crawler_ctrl"

         val CrawlerCommandLiftingcontrol = "crawler/SN_UNKNOWN/command/lifting_control"

         val CrawlerCommandLightingcontrol = "crawler/SN_UNKNOWN/command/lighting_control"

         val CrawlerCommandSondecontrol = "crawler/SN_UNKNOWN/command/sonde_control"

         val CrawlerCommandClutchcontrol = "crawler/SN_UNKNOWN/command/clutch_control"


         val CameraSensorsRollTiltAngle = "camera/SN_UNKNOWN/sensors/roll_tilt_angle"

         val CameraSensorsPressure = "camera/SN_UNKNOWN/sensors/pressure"

         val CameraSensorsLaser = "camera/SN_UNKNOWN/sensors/laser"

         val CameraSensorsAutoFocus = "camera/SN_UNKNOWN/sensors/autofocus"

         val CameraCommandRolltiltspeed = "camera/SN_UNKNOWN/command/roll_tilt_speed"

         val CameraCommandZoomcontrol = "camera/SN_UNKNOWN/command/zoom_control"

         val cameraCommandFocusecontrol = "camera/SN_UNKNOWN/command/focus_control"

         /**
          * The Reset360 constants map to the macro topic. The Args_Reset and Args_Auto360Mode
          * payloads are the values sent there.
          */
         val cameraCommandReset360control = "camera/SN_UNKNOWN/command/macro"

         val cameraCommandLightingcontrol = "camera/SN_UNKNOWN/command/lighting_control"

         val cameraCommandLaser = "camera/SN_UNKNOWN/command/laser"


         val DrumSensorsmetercounter1 = "drum/SN_UNKNOWN/sensors/metercounter1"

         val DrumCommandCablecontrol = "drum/SN_UNKNOWN/command/cable_control"

         val DrumCommandClutchcontrol = "drum/SN_UNKNOWN/command/clutch_control"

         val DrumCommandSetMeterCounter1Control = "drum/SN_UNKNOWN/command/set_metercounter1"


         val Crawler_Sensors_Temperature_Info = "crawler/SN_UNKNOWN/sensors/temperature/info"

        //系统相关
         val SystemInfo = "system/SN_UNKNOWN/info"
         val  SystemRefresh = "system/SN_UNKNOWN/refresh"
         val SystemTime = "system/SN_UNKNOWN/time"

        /**
         * Each Info topic is its base topic plus "/info", e.g. system/SN_UNKNOWN/refresh becomes
         * system/SN_UNKNOWN/refresh/info. Change both strings together.
         */
        val SystemRefreshInfo = "system/SN_UNKNOWN/refresh/info"
        val SystemTimeInfo = "system/SN_UNKNOWN/time/info"
        val SystemCommandSafetyInfo = "system/SN_UNKNOWN/command/safety/info"

        val SystemCommandSafety = "system/SN_UNKNOWN/command/safety"



         val DrumInfo = "drum/SN_UNKNOWN/info"
         val  DrumSensorsMetercounter1Info = "drum/SN_UNKNOWN/sensors/metercounter1/info"
         val DrumCommandCablecontrolInfo = "drum/SN_UNKNOWN/command/cable_control/info"
        val DrumCommandClutchcontrolInfo = "drum/SN_UNKNOWN/command/clutch_control/info"
        val DrumCommandSetMeterCounter1Info = "drum/SN_UNKNOWN/command/set_metercounter1/info"


        val CrawlerInfo = "crawler/SN_UNKNOWN/info"
        val CrawlerSensorsRolltiltangleInfo = "crawler/SN_UNKNOWN/sensors/roll_tilt_angle/info"
        val CrawlerSensorsLiftingheightInfo = "crawler/SN_UNKNOWN/sensors/lifting_height/info"
        val CrawlerSensorsPressureInfo = "crawler/SN_UNKNOWN/sensors/pressure/info"
        val CrawlerCommandLeftrightspeedInfo = "crawler/SN_UNKNOWN/command/joystick_crawler_ctrl/info"
        val CrawlerCommandLiftingcontrolInfo = "crawler/SN_UNKNOWN/command/lifting_control/info"
        val CrawlerCommandLightingcontrolInfo = "crawler/SN_UNKNOWN/command/lighting_control/info"
        val CrawlerCommandSondecontrolInfo = "crawler/SN_UNKNOWN/command/sonde_control/info"
        val CrawlerCommandClutchcontrolInfo = "crawler/SN_UNKNOWN/command/clutch_control/info"

        val CameraInfo = "camera/SN_UNKNOWN/info"
        val CameraSensorsRolltiltangleInfo = "camera/SN_UNKNOWN/sensors/roll_tilt_angle/info"
        val CameraSensorsPressureInfo = "camera/SN_UNKNOWN/sensors/pressure/info"
        val CameraSensorsLaserInfo = "camera/SN_UNKNOWN/sensors/laser/info"
        val CameraSensorsAutofocusInfo = "camera/SN_UNKNOWN/sensors/autofocus/info"
        val CameraCommandRolltiltspeedInfo = "camera/SN_UNKNOWN/command/roll_tilt_speed/info"
        val CameraCommandZoomcontrolInfo = "camera/SN_UNKNOWN/command/zoom_control/info"
        val cameraCommandFocusecontrolInfo = "camera/SN_UNKNOWN/command/focus_control/info"
        val cameraCommandReset360controlInfo = "camera/SN_UNKNOWN/command/macro/info"
        val cameraCommandLightingcontrolInfo = "camera/SN_UNKNOWN/command/lighting_control/info"
        val cameraCommandLaserInfo = "camera/SN_UNKNOWN/command/laser/info"



         val  Args_DevAdd = "device_added"
         val  Args_DevRemove = "device_removed"

         /**
          * These payloads are declared var, so any assignment changes the value seen by every
          * later reader of MqttTopicEmun.
          */
         var Args_crawlerLifting_Up = "up"
         var Args_crawlerLifting_Down = "down"
         var Args_crawlerLifting_Stop = "stop"

         /**
          * The value "stop" equals Args_crawlerLifting_Stop, so comparing an incoming payload
          * cannot tell the two apart.
          */
         var Args_Stop = "stop"
        var Args_on = "on"
        var Args_off = "off"
        var Args_ZoomIn = "zoom_in"
        var Args_ZoomOut = "zoom_out"
        var Args_FocusNear = "near"
        var Args_FocusFar = "far"
        var Args_AutoFocus = "autofocus"
        var Args_Reset = "reset"
        /**
         * These payloads contain spaces, which must match exactly byte for byte.
         */
        var Args_Auto360ModeLeft = "auto 360 mode left"
        var Args_Auto360ModeRight = "auto 360 mode right"

        var Args_Drum_Retract = "retract"
        var Args_Drum_Deploy = "deploy"
        var Args_Drum_Hold = "hold"


        /**
         * The value "off" equals Args_off, so the payload alone does not show which one was meant.
         */
        var Args_sonde_off = "off"
        var Args_sonde_512Hz = "512Hz"
        var Args_sonde_640Hz = "640Hz"
        var Args_sonde_33kHz = "33kHz"

        var Args_System_DisableMotion = "disable_motion"








    }

}
