/*
 * Exception raised when a firmware upgrade fails, optionally with a cause.
 */
package com.alratia.robot.utils

class FirmwareUpgradeException(message: String, cause: Throwable? = null) :
    Exception(message, cause)
