/*
 * Pitch and roll compensation values; the zero defaults leave angles unchanged.
 */
package com.alratia.T100.control.helper

data class CrawlerGyroOffsets(
    val pitch: Float = 0f,
    val roll: Float = 0f,
)
