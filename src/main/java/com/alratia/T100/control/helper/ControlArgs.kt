package com.alratia.T100.control.helper

class ControlArgs {
    companion object{
        /**
         * Action codes are 0..4; CrawlerRunningUitl uses -1 to mean no action yet, so no code here
         * may be -1.
         */
        val Action_Stop = 0
        val Action_Up = 1
        val Action_Down = 2
        val Action_Left = 3
        val Action_Right = 4
        /**
         * Centre of the 0..255 stick axes that getCrawlerActionFromXy255 expects.
         */
        val Action_XY = 128

        val Dev_Open = 1
        val Dev_Close = 0

        val Cable_Wire_Stop = 0
        val Cable_Wire_Take = 1
        val Cable_Wire_Put = 2

        val Clutch_Li = 0
        val Clutch_He = 1

        /**
         * 	0x01表示云台向左
        0x02表示云台向右
        0x03表示云台向上
        0x04表示云台向下
        0x05表示云台自动回中
        0x06表示云台左右360°回中

        0x0c向左360度起始
        0x0d向右360度起始
        0x0e向左360度归零
        0x06向右360度归零（快速回中)
         */

        val PTZ_Stop = 0
        /**
         * Differs from PTZ_Stop (0) and lies outside the 0x01..0x0e command range.
         */
        val Ptz_NoAction = 0x7f

        val Ptz_Left = 0x01
        val Ptz_Right = 0x02
        val Ptz_Top = 0x03
        val Ptz_Bottom = 0x04
        val Ptz_Reset =0x05
        val Ptz_setRight360BackZero =0x06
        val Ptz_setDown = 0x0b
        val Ptz_SetTop = 0x07
        val Ptz_setLeft360BackStart = 0x0C
        val Ptz_setRight360BackStart = 0x0D
        val Ptz_setLeft360BackZero = 0x0E
        /**
         * Same value as Ptz_Reset, just as Ptz_SetRound equals Ptz_setRight360BackZero; such names
         * send identical codes.
         */
        val Ptz_AutoH = 5
        val Ptz_SetRound = 0x6
        val Ptz_SetLeft =0x8
        val Ptz_setRight =0x9

        val LiftCrane_Stop = 0
        val LiftCrane_Up = 1
        val LiftCrane_Down = 2

        val SondsClose = 0

        val Sonds512Hz = 1
        val Sonds640Hz = 2
        val Sonds33kHz = 3
    }
}
