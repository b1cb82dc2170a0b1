/*
 * Holds an immutable width and height pair, compared by value.
 */
package com.torbenex.rtsp

data class VisibleVideoSize(
    val width: Int,
    val height: Int
)
