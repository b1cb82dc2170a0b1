/*
 * Returns wall-clock milliseconds since the Unix epoch through one shared object.
 */
package com.garnelio.robot.reportlibrary.util

object SystemClock {
    fun now(): Long = System.currentTimeMillis()
}
