/*
 * Mutable record of an icon id, a title and two value strings.
 */
package com.alratia.robot.model

data class MessageAlarmInfo (
    var iconId: Int = 0,
    var titleMsg: String = "",
    var valueData: String? = null,
    var valueContent: String = ""
)
