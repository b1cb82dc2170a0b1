/*
 * Stand-in for the Gator cable drum, which the app reaches over UDP and TCP on the same port
 * (GatorCableControlHelper on BaseUdpOrTcpSocketConn: the first transport that answers is kept).
 * Serve one instance with both UdpStandin(port, drum) and TcpStandin(port, drum).
 * It reads the A7 7A command (wire action byte 8: 1 take in, 2 pay out; speed bytes 9/10 high
 * first; clear byte 12; clutch byte 13; authority byte 20; crawler speed 28, move action 29,
 * auto take-up switch 30, torque limit 31/32; calibration torque 35/36 kept when action byte 37 is
 * 1; take-up speed coefficient byte 38 kept when byte 37 is 4) and answers with the 7A A7 status
 * GatorParseHelper reads: length (total - 2), then sub-frames [00, id, len, payload] — 201 drum
 * (meter count low byte first, battery, motor speed), 202 device (version, control address, drum
 * kind), 203 auto wire take-up unit (crawler speed, move action, switch, torque limit high first,
 * 2 reserved, calibration torque high first, 1 reserved, coefficient) and 206 meter counter
 * (count low first, speed high first) — and a CRC-16 (0xA001, high byte first).
 * Built from the app's parser; no app classes are used.
 */
package standin.devices

class StandinGatorCable : StandinDevice {
    @Volatile var lastCommand: ByteArray? = null
    @Volatile var commandCount = 0

    @Volatile var wireAction = 0
    @Volatile var wireSpeed = 0
    @Volatile var clutch = 0
    @Volatile var forceAuthority = 0
    @Volatile var crawlMoveAction = 0

    /** The auto wire take-up unit's settings: drum torque calibration, take-up speed coefficient. */
    @Volatile var torqueCalibration = 80
    @Volatile var wireTakeSpeedCoefficient = 100

    /** Readings: the meter count (mm), the battery in percent, the drum kind reported. */
    @Volatile var distance = 0L
    @Volatile var battery = 80
    var cableKind = 1
    var stepPerCommand = 10L

    override fun accepts(command: ByteArray) = command.size >= 14 && command.u8(0) == 0xA7 && command.u8(1) == 0x7A

    @Synchronized
    override fun answer(command: ByteArray, senderIp: String): List<ByteArray> {
        lastCommand = command.copyOf()
        commandCount++
        wireAction = command.u8(8)
        wireSpeed = command.u16(9)
        if (command.u8(12) == 1) distance = 0
        clutch = command.u8(13)
        forceAuthority = command.u8(20)
        crawlMoveAction = command.u8(29)
        when (command.u8(37)) {
            1 -> torqueCalibration = command.u16(35)
            4 -> if (command.size > 38) wireTakeSpeedCoefficient = command.u8(38)
        }
        when (wireAction) {
            1 -> distance = maxOf(0, distance - stepPerCommand)
            2 -> distance += stepPerCommand
        }
        val ip = ipOctets(senderIp)
        val drum = FrameWriter().u32le(distance).u8(battery).u16(0).u16(0).u16(wireSpeed).zeros(9)
        val device = FrameWriter().u8(0, 1, 0, 0).u8(ip[0], ip[1], ip[2], ip[3]).u8(0, cableKind).u16(wireSpeed)
        val autoWireTake = FrameWriter().u8(command.u8(28), crawlMoveAction, command.u8(30)).u16(command.u16(31)).zeros(2)
            .u16(torqueCalibration).zeros(1).u8(wireTakeSpeedCoefficient)
        val meter = FrameWriter().u8(1).u32le(distance).u32(wireSpeed.toLong())
        val body = FrameWriter().bytes(sub(201, drum)).bytes(sub(202, device)).bytes(sub(203, autoWireTake)).bytes(sub(206, meter)).toByteArray()
        val total = 4 + body.size + 2
        return listOf(StandinCrc.putHighFirst(FrameWriter().u8(0x7A, 0xA7).u16(total - 2).bytes(body).zeros(2).toByteArray()))
    }

    private fun sub(id: Int, payload: FrameWriter): ByteArray {
        val p = payload.toByteArray()
        return FrameWriter().u8(0, id, p.size).bytes(p).toByteArray()
    }
}
