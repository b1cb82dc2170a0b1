/*
 * Wraps a list of overlay items, which is empty by default.
 */
package com.torbenex.rtsp

data class OverlayModel(
    val items: List<OverlayItem> = emptyList()
) {
}
