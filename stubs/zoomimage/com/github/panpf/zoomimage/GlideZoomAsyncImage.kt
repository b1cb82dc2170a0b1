// Stand-in for com.github.panpf.zoomimage.GlideZoomAsyncImage (zoomimage library, not served by the registry):
// loads the model (path, File, Uri, Bitmap, …) through Glide into a bitmap, shows it scaled by contentScale,
// zooms and pans with two-finger gestures, and reports a tap through onTap.
package com.github.panpf.zoomimage

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

@Composable
fun GlideZoomAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    onTap: ((Offset) -> Unit)? = null,
) {
    val context = LocalContext.current
    var bitmap by remember(model) { mutableStateOf(model as? Bitmap) }
    var scale by remember(model) { mutableStateOf(1f) }
    var pan by remember(model) { mutableStateOf(Offset.Zero) }
    DisposableEffect(model) {
        if (model == null || model is Bitmap) return@DisposableEffect onDispose { }
        val target = object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                bitmap = resource
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                bitmap = null
            }
        }
        // The application context keeps a load or clear from failing on an activity being destroyed.
        val glide = Glide.with(context.applicationContext)
        glide.asBitmap().load(model).into(target)
        onDispose { glide.clear(target) }
    }
    Box(
        modifier = modifier
            .pointerInput(model) {
                // Only two-finger pinch and pan move the image here, with zoom held to 1x to 8x
                // and the pan reset at 1x, while the library's composable also zooms on double tap
                // and loads large images in tiles.
                detectTransformGestures { _, panChange, zoomChange, _ ->
                    scale = (scale * zoomChange).coerceIn(1f, 8f)
                    pan = if (scale == 1f) Offset.Zero else pan + panChange
                }
            }
            .pointerInput(model, onTap) { detectTapGestures(onTap = { onTap?.invoke(it) }) },
        contentAlignment = alignment
    ) {
        bitmap?.takeIf { !it.isRecycled }?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = contentDescription,
                contentScale = contentScale,
                alignment = alignment,
                modifier = Modifier.graphicsLayer(
                    scaleX = scale, scaleY = scale, translationX = pan.x, translationY = pan.y
                )
            )
        }
    }
}
