/*
 * Four RTSP connection states; the integer argument is not stored as a property.
 */
package com.alratia.robot.ui.dialog

enum class RtspStatus(value: Int) {
    Idle(0),
    Connecting(1),
    Connected(2),
    Failed(3)
}
