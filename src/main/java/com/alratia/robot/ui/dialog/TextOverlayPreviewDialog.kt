/*
 * Shows a full-screen dialog on a black background with a Compose text-overlay preview page and a
 * back button in the bottom-left corner that dismisses it. getInstance stores the items and
 * optional change callback on the new dialog. onViewCreated hands both to the fragment's view
 * model before composing, so the preview page edits the view model's copies rather than the
 * caller's list.
 */
package com.alratia.robot.ui.dialog

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import com.alratia.R
import com.alratia.databinding.FragmentTextOverlayPreviewDialogBinding
import com.alratia.robot.model.TextOverlayItem
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.ui.compose.setHmxContent
import com.alratia.robot.ui.compose.TextOverlayPreviewPage
import com.alratia.robot.utils.adjustSize

/**
 * Preview textOverlay.
 */
class TextOverlayPreviewDialog : BaseBindingDialogFragment<FragmentTextOverlayPreviewDialogBinding>() {

    /**
     * Set by getInstance before the dialog is shown and read only in onViewCreated, where it seeds
     * the view model.
     */
    private var overlayItems: List<TextOverlayItem> = emptyList()
    private var onItemsChanged: ((List<TextOverlayItem>) -> Unit)? = null
    /**
     * Scoped to this fragment by viewModels(), so the Compose page and the dialog work on the same
     * instance.
     */
    private val model: TextOverlayPreviewDialogViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.fragment_text_overlay_preview_dialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adjustSize(1.0f, 1.0f)

        // This runs before setHmxContent so the first composition already sees the normalized
        // items. The callback is wired here so that saves made from the page reach whoever created
        // the dialog.
        model.initOverlayItems(overlayItems)
        model.onItemsChanged = onItemsChanged

        binding.previewCompose.setHmxContent {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                contentAlignment = Alignment.Center
            ) {
                TextOverlayPreviewPage(model)

                // Modifier order matters here. size followed by paint draws the button background
                // across the whole 80dp square. clickable comes before padding, so the full square
                // is tappable while the icon is inset by 10dp.
                Image(
                    painter = painterResource(R.drawable.img_exit_icon_2),
                    contentDescription = "back",
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .size(80.dp)
                        .paint(
                            painterResource(R.drawable.bg_btn12x12_unpress),
                            contentScale = ContentScale.FillBounds
                        )
                        .clickable { dismiss() }
                        .padding(10.dp)
                )
            }
        }
    }

    companion object {
        fun getInstance(
            items: List<TextOverlayItem>,
            onItemsChanged: ((List<TextOverlayItem>) -> Unit)? = null
        ): TextOverlayPreviewDialog {
            // Built with the no-argument constructor, with the inputs assigned to fields
            // afterwards.
            val dialog = TextOverlayPreviewDialog()
            dialog.overlayItems = items
            dialog.onItemsChanged = onItemsChanged
            return dialog
        }
    }
}
