/*
 * Holds two device main type codes as read-only object properties.
 */
package com.alratia.robot.ConstantEnum

object DevMainTypeEmun {
    val devCctv=0x0
    val DevTwoPush=0x1
}
