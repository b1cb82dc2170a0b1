/*
 * Stand-in for the second device of two-device mode (TCP, TwoConnectUtil / TwoControlHelper).
 * Serve it with TcpStandin(port, device). It reads the FA AF commands: a head of FA AF 00 10 00 02
 * and the group [05 00 ip-tail authority xor], then one group [len, id, data] and an xor byte;
 * id 01 base (light at +3, frequency at +4, meter zero at +11), id 03 upgrade (start at +2),
 * id 04 PTZ (focus +2/+3, direction +4, speed +5, calibration switch +6, calibration +7).
 * It answers each command with one frame that TwoConnectUtil.parseCommand reads: FA AF, length,
 * 00, group count, then groups [len, id, data] from byte 6 — 0x16 meter count (4 bytes high first)
 * and battery at +9, 0x19 control ip tail, 0x1A PTZ pitch/roll angles, attitudes, pressure,
 * camera id — and an xor byte.
 * The meter count is zeroed by the meter-zero flag; the PTZ pitch moves 1 degree a command while
 * the direction is up (3) or down (4).
 * Built from the app's parser; no app classes are used.
 */
package standin.devices

class StandinSecondDevice : StandinDevice {
    @Volatile var lastCommand: ByteArray? = null
    @Volatile var commandCount = 0

    @Volatile var light = 0
    @Volatile var frequency = 0
    @Volatile var meterZero = 0
    @Volatile var authority = 0
    @Volatile var ptzFocus = 0
    @Volatile var ptzDirection = 0
    @Volatile var ptzSpeed = 0
    @Volatile var upgradeStarted = false

    /** Readings: meter count (mm), battery percent, PTZ pitch in tenths of a degree. */
    @Volatile var distance = 0L
    @Volatile var battery = 80
    @Volatile var pitchTenths = 0
    var cameraId = 1

    override fun accepts(command: ByteArray) = command.size >= 13 && command.u8(0) == 0xFA && command.u8(1) == 0xAF

    @Synchronized
    override fun answer(command: ByteArray, senderIp: String): List<ByteArray> {
        lastCommand = command.copyOf()
        commandCount++
        authority = command.u8(9)
        val d = 11
        when (command.u8(d + 1)) {
            1 -> { light = command.u8(d + 3); frequency = command.u8(d + 4); meterZero = command.u8(d + 11) }
            3 -> if (command.u8(d + 2) == 1) upgradeStarted = true
            4 -> {
                ptzFocus = command.u16(d + 2); ptzDirection = command.u8(d + 4); ptzSpeed = command.u8(d + 5)
            }
        }
        if (meterZero == 1) distance = 0
        when (ptzDirection) {
            3 -> pitchTenths = minOf(pitchTenths + 10, 900)
            4 -> pitchTenths = maxOf(pitchTenths - 10, 0)
        }
        val groups = FrameWriter()
            .u8(11, 0x16).u32(distance).zeros(4).u8(battery)
            .u8(3, 0x19, ipTail(senderIp))
            .u8(13, 0x1A).u16(pitchTenths).u16(0).u16(0).u16(0).u16(0).u8(cameraId)
            .toByteArray()
        val head = FrameWriter().u8(0xFA, 0xAF).u16(6 + groups.size + 1 - 2).u8(0, 3).toByteArray()
        val frame = FrameWriter().bytes(head).bytes(groups).u8(0).toByteArray()
        frame[frame.size - 1] = groups.fold(0) { x, b -> x xor (b.toInt() and 0xFF) }.toByte()
        return listOf(frame)
    }
}
