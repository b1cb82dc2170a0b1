/*
 * Draws a square button with a fixed background image and a caller-chosen icon centred on top; the
 * icon turns yellow while pressed and is white otherwise. The Box handles clicks with no ripple,
 * and its interaction source is the one the icon reads its pressed state from.
 */
package com.alratia.robot.ui.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.alratia.R

/**
 * A modifier passed in replaces the 80dp default, so callers must set the size themselves.
 */
@Composable
fun CommButtom(modifier: Modifier=Modifier.size(80.dp),
               @DrawableRes iconRes: Int=R.drawable.vector_gou,
               onClick: () -> Unit = {}){

    // remember keeps a single source across recompositions, so the pressed state is not lost.
    val interactionSource = remember { MutableInteractionSource() }

    // 交互包装盒
    Box(
        modifier = modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick,
        ),
        contentAlignment = Alignment.Center
    ) {
        // True only between press and release on the Box.
        val pressed by interactionSource.collectIsPressedAsState()
        // Drawn first so the icon sits above it; the same unpressed image shows in both states.
        Image(
            painter = painterResource(id = R.drawable.bg_btn12x12_unpress),
            contentDescription = "bgbtn",
            modifier = Modifier.fillMaxSize()
        )

        // 15dp padding on each side leaves a 50dp icon at the default 80dp size.
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = "bgbtn",
            modifier = Modifier
                .padding(15.dp)
                .fillMaxSize(),
            //“自动选择黄白” 色
            tint = if (pressed) Color.Yellow else Color.White,
        )
    }


}
