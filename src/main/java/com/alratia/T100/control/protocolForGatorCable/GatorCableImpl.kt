/*
 * Declares the cable-machine control operations that GatorCableControlHelper carries out by
 * writing bytes of its outgoing command frame.
 */
package com.alratia.T100.control.protocolForGatorCable

interface GatorCableImpl {
    fun setWireAction(direction: Int)
    fun setWireSpeed(rotateSpeed: Int)
    fun setClearDisNum()

    fun setClearDisNumInAndroid()
    fun cableCluthSwitch(on_off: Int)
    fun forceGetAuthor(authorSwitch: Boolean)
    fun setMaxCurrentOfMotor(value: Int)
    fun setCrawlMoveAction(actionMove: Int)
    fun setLiJu(lijuNum: Int)
}
