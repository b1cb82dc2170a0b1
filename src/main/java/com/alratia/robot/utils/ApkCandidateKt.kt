/*
 * Extension on ApkUpdateScanner that ignores prefix and returns getBinVersion for the given name.
 */
package com.alratia.robot.utils

internal fun ApkUpdateScanner.getFileVersion(prefix: String, name: String): String {
    return getBinVersion(fileName = name)
}
