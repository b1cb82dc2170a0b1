/*
 * Stand-in for the DRC300 cable-drum screen (UDP). It reads the 24-byte 55 AA command of
 * Drc300CableScreenControlHelper (power byte 4, crawler link 5, distance 6..9 high first, lift
 * height 10/11, percent 12, crawler and PTZ speed percent 13/14, auto cable 15, cable torque 16/17,
 * cable speed 18/19, alarm 20, dialog 21, CRC-16 0xA001 high byte first), checking its CRC, and
 * answers with the frame the helper's checkData/parseDrcCableData read: 55 AA 01, data length 15,
 * remote link (1 = linked; 0 the app reads as the screen's power-off and runs its shutdown), six
 * power states, RFID, remaining charge (2 bytes), cable length (2 bytes), run time, crawler power
 * request, power-off dialog state, then the CRC.
 * Built from the app's parser; no app classes are used.
 */
package standin.devices

class StandinDrc300 : StandinDevice {
    @Volatile var lastCommand: ByteArray? = null
    @Volatile var commandCount = 0
    /** Commands whose CRC did not match (they get no answer). */
    @Volatile var badCrcCount = 0

    /** The values the last command carried. */
    @Volatile var powerOn = 0
    @Volatile var crawlerLinked = 0
    @Volatile var distance = 0L
    @Volatile var liftHeight = 0
    @Volatile var crawlerSpeedPercent = 0
    @Volatile var ptzSpeedPercent = 0
    @Volatile var autoCable = 0
    @Volatile var cableTorque = 0
    @Volatile var cableSpeed = 0

    /** What the screen reports; a test changes these to press its buttons. */
    @Volatile var remoteLinked = true
    @Volatile var powers = intArrayOf(1, 1, 0, 0, 0, 0)
    @Volatile var rfid = 0
    @Volatile var charge = 85
    @Volatile var cableLengthRaw = 0
    @Volatile var workTime = 1
    @Volatile var crawlerPowerControl = 0
    @Volatile var powerOffDialogState = 0

    override fun accepts(command: ByteArray) = command.size >= 6 && command.u8(0) == 0x55 && command.u8(1) == 0xAA

    @Synchronized
    override fun answer(command: ByteArray, senderIp: String): List<ByteArray> {
        lastCommand = command.copyOf()
        commandCount++
        if (!StandinCrc.checkHighFirst(command)) {
            badCrcCount++
            return emptyList()
        }
        powerOn = command.u8(4)
        crawlerLinked = command.u8(5)
        distance = (command.u16(6).toLong() shl 16) or command.u16(8).toLong()
        liftHeight = command.u16(10)
        crawlerSpeedPercent = command.u8(13)
        ptzSpeedPercent = command.u8(14)
        autoCable = command.u8(15)
        cableTorque = command.u16(16)
        cableSpeed = command.u16(18)
        val w = FrameWriter().u8(0x55, 0xAA, 0x01, 15).u8(if (remoteLinked) 1 else 0)
        powers.forEach { w.u8(it) }
        w.u8(rfid).u16(charge).u16(cableLengthRaw).u8(workTime, crawlerPowerControl, powerOffDialogState).zeros(2)
        return listOf(StandinCrc.putHighFirst(w.toByteArray()))
    }
}
