/*
 * Holds the preview's overlay list and connection state as Compose state, so the preview page
 * recomposes when either changes. Surface callbacks move the connection state to Connected or
 * Failed. Drag updates replace positions in the list and can persist it, then report copies back
 * through onItemsChanged.
 */
package com.alratia.robot.ui.dialog

import android.util.Size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.alratia.robot.model.TextOverlayItem
import com.alratia.robot.utils.HmxDnOverLayoutUtil
import com.licheedev.myutils.LogPlus

class TextOverlayPreviewDialogViewModel : ViewModel() {

    var overlayItems: List<TextOverlayItem> by mutableStateOf(emptyList())
        private set

    var viewStates by mutableStateOf(TextOverlayPreviewState())
        private set

    var onItemsChanged: ((List<TextOverlayItem>) -> Unit)? = null

    fun initOverlayItems(items: List<TextOverlayItem>) {
        // Each normalized item is copied so that later copy-based edits never share instances with
        // the caller's list.
        overlayItems = HmxDnOverLayoutUtil.normalizeTextOverlaySettings(items).map { it.copy() }
    }

    fun onSurfaceAttached(videoSize: Size?) {
        // A null or non-positive size, such as Size(0, 720), keeps the previously known rtspSize.
        val validVideoSize = videoSize?.takeIf { it.width > 0 && it.height > 0 } ?: viewStates.rtspSize
        val newState = viewStates.copy(
            connectState = RtspStatus.Connected,
            rtspSize = validVideoSize,
        )
        // The state is assigned only when it actually differs, which avoids a redundant state
        // write.
        if (newState != viewStates) {
            viewStates = newState
        }
    }

    fun onSurfaceAttachFailed() {
        LogPlus.w("textOverlayPreview shared surface provider not ready")
        viewStates = viewStates.copy(
            connectState = RtspStatus.Failed,
        )
    }

    fun updateItemPosition(id: Int, positionX: Int, positionY: Int, save: Boolean) {
        // The values are clamped, so 130 becomes 100 and -5 becomes 0.
        val x = positionX.coerceIn(0, 100)
        val y = positionY.coerceIn(0, 100)
        // Every item with a matching id is updated. If no item matches, the contents stay the
        // same, but a new list is still assigned.
        overlayItems = overlayItems.map { item ->
            if (item.id == id) {
                item.copy(positionX = x, positionY = y)
            } else {
                item
            }
        }
        if (save) {
            saveOverlayItems()
        }
    }

    fun saveOverlayItems() {
        // The list is persisted first, and only then is the callback given copies, so the receiver
        // cannot alter the view model's items.
        TextOverlayItem.setTextOverlaySettings(overlayItems)
        onItemsChanged?.invoke(overlayItems.map { it.copy() })
    }
}
