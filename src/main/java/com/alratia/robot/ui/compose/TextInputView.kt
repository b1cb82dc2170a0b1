/*
 * Draws a borderless one-line Compose text field with white text on a dark grey rounded
 * background, and places a grey hint label behind the editable text inside the same padded box.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One-line text field showing [text], with [hint] while it is empty; each edit is passed to
 * [onTextChanged], and the caller feeds the new text back in.
 */
@Composable
fun TextInputView(
    text: String,
    hint: String,
    modifier: Modifier = Modifier,
    onTextChanged: (String) -> Unit,
) {
    // The field is controlled: its value is always the text argument, so typing shows nothing
    // unless the caller stores what onTextChanged receives and passes it back.
    BasicTextField(
        value = text,
        onValueChange = onTextChanged,
        singleLine = true,
        textStyle = TextStyle(color = Color.White, fontSize = 18.sp),
        cursorBrush = SolidColor(Color.White),
        modifier = modifier.background(Color(0xFF525252), RoundedCornerShape(3.dp)),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The check reads the caller's text, not the field's own state, so the hint goes
                // away only once the new text comes back through recomposition.
                if (text.isEmpty()) {
                    Text(text = hint, color = Color(0xFFAAAAAA), fontSize = 18.sp, maxLines = 1)
                }
                // Drawn after the hint, so the typed text and the cursor sit on top of it in the
                // Box.
                innerTextField()
            }
        }
    )
}
