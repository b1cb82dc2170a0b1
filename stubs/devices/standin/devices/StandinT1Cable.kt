/*
 * Stand-in for the T1 cable drum (UDP). It reads the 48-byte A5 5A 2E command of
 * T1CableControlFather / T1CableControlHelper (wire action in the high nibble of byte 8, torque in
 * the high nibble of byte 9, the clear toggle in byte 12, wire speed in bytes 20/21 low first, the
 * crawler move action in byte 34) and answers with the status T1CableParser reads: battery at 13,
 * the meter count at 14..17 (low byte first) and the control address at 36..39.
 * Paying out counts the meter up, taking in counts it down, a flip of the clear byte zeroes it.
 * Built from the app's parser; no app classes are used.
 */
package standin.devices

class StandinT1Cable : StandinDevice {
    @Volatile var lastCommand: ByteArray? = null
    @Volatile var commandCount = 0

    /** The values the last command set: 0 stop, 1 take in, 2 pay out. */
    @Volatile var wireAction = 0
    @Volatile var torque = 0
    @Volatile var wireSpeed = 0
    @Volatile var crawlMoveAction = 0
    @Volatile var clearToggle = 0

    /** Readings: the meter count (mm) and the battery in percent. */
    @Volatile var distance = 0L
    @Volatile var battery = 80
    /** Meter change per command while the wire moves. */
    var stepPerCommand = 10L

    override fun accepts(command: ByteArray) =
        command.size >= 40 && command.size < 100 && command.u8(0) == 0xA5 && command.u8(1) == 0x5A

    @Synchronized
    override fun answer(command: ByteArray, senderIp: String): List<ByteArray> {
        lastCommand = command.copyOf()
        commandCount++
        wireAction = command.u8(8) shr 4
        torque = command.u8(9) shr 4
        wireSpeed = command.u8(20) or (command.u8(21) shl 8)
        crawlMoveAction = command.u8(34)
        if (command.u8(12) != clearToggle) {
            clearToggle = command.u8(12)
            distance = 0
        }
        when (wireAction) {
            1 -> distance = maxOf(0, distance - stepPerCommand)
            2 -> distance += stepPerCommand
        }
        val f = ByteArray(48)
        byteArrayOf(0xA5.toByte(), 0x5A, 0x2E, 0x00, 0x06, 0x00).copyInto(f)
        f[13] = battery.toByte()
        FrameWriter().u32le(distance).toByteArray().copyInto(f, 14)
        ipOctets(senderIp).forEachIndexed { k, v -> f[36 + k] = v.toByte() }
        return listOf(f)
    }
}
