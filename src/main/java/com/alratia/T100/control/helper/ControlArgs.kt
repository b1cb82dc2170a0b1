/*
 * Shared integer codes for crawler direction, device on/off, cable winding, clutch, PTZ, lift and
 * sound commands, held in a companion object so callers read them as ControlArgs.name. Several
 * groups reuse the same numbers, so a code has meaning only inside its own group.
 */
package com.alratia.T100.control.helper

class ControlArgs {
    companion object{
        val action_Stop = 0
        val action_Up = 1
        val action_Down = 2
        val action_Left = 3
        val action_Right = 4
        val action_XY = 128

        val dev_Open = 1
        val dev_Close = 0

        val cable_Wire_Stop = 0
        val cable_Wire_Take = 1
        val cable_Wire_Put = 2

        val clutch_Li = 0
        val clutch_He = 1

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
        val ptz_NoAction = 0x7f

        val ptz_Left = 0x01
        val ptz_Right = 0x02
        val ptz_Top = 0x03
        val ptz_Bottom = 0x04
        val ptz_Reset =0x05
        val ptz_setRight360BackZero =0x06
        val ptz_setDown = 0x0b
        val ptz_SetTop = 0x07
        val ptz_setLeft360BackStart = 0x0C
        val ptz_setRight360BackStart = 0x0D
        val ptz_setLeft360BackZero = 0x0E
        /**
         * Same value as ptz_Reset.
         */
        val Ptz_AutoH = 5
        /**
         * Same value as ptz_setRight360BackZero.
         */
        val ptz_SetRound = 0x6
        val ptz_SetLeft =0x8
        val ptz_setRight =0x9

        val liftCrane_Stop = 0
        val liftCrane_Up = 1
        val liftCrane_Down = 2

        val sondsClose = 0

        val sonds512Hz = 1
        val sonds640Hz = 2
        val sonds33kHz = 3
    }
}
