/*
 * Returns a new Logger on each call, named from a class's qualified name or a given string.
 */
package com.garnelio.robot.reportlibrary.log

/**
 * Logger factory
 */
object LoggerFactory {
    @JvmStatic
    fun getLogger(type: Class<*>): Logger {
        return Logger(type.name)
    }

    @JvmStatic
    fun getLogger(name: String): Logger {
        return Logger(name)
    }
}
