package app.homewidget.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

/**
 * Shows [text], or while [isPlaceholder] (the user is logged out) a grey bar [width] wide.
 */
@Composable
fun WidgetText(
    isPlaceholder: Boolean,
    text: String,
    style: TextStyle,
    width: Dp? = null,
    maxLines: Int = Int.MAX_VALUE
) {
    if (isPlaceholder) {
        if (width != null) placeholder(width = width) else placeholder()
    } else {
        Text(text = text, style = style, maxLines = maxLines)
    }
}

/**
 * A one-line widget title; without data it shows a placeholder [width] wide.
 */
@Composable
fun TitleText(hasData: Boolean, text: String, style: TextStyle, width: Dp) =
    WidgetText(!hasData, text, style, width, 1)
