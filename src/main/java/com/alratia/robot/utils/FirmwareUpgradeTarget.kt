/*
 * Holds one module's firmware upgrade endpoint; by default it uses TCP on port 20100.
 */
package com.alratia.robot.utils

data class FirmwareUpgradeTarget(
    val moduleId: Int,
    val host: String,
    val port: Int = 20100,
    val displayName: String,
    val transport: FirmwareUpgradeTransport = FirmwareUpgradeTransport.TCP,
    val localPort: Int = 0,
)
