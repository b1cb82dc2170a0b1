/*
 * Tells compatibleVideo what to do with a looked-up video: keep it, restore it or insert a new
 * one.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.biz

internal enum class CompatibleVideoPersistence {
    KEEP,
    RESTORE,
    INSERT,
}
