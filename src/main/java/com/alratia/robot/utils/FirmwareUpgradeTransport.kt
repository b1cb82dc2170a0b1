/*
 * Lists the two transports a firmware upgrade can use.
 */
package com.alratia.robot.utils

enum class FirmwareUpgradeTransport {
    TCP,
    UDP,
}
