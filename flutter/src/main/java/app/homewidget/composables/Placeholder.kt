package app.homewidget.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Spacer
import androidx.glance.layout.height
import androidx.glance.layout.size
import androidx.glance.unit.ColorProvider

/**
 * A rounded grey bar standing in for data the widget cannot show. A given [modifier] only gets
 * the height; otherwise the bar is [width] by [height]. [spacing] adds a gap below it.
 */
@Composable
fun placeholder(
    height: Dp = 12.dp,
    width: Dp = 32.dp,
    spacing: Dp? = null,
    modifier: GlanceModifier? = null,
    surfaceColor: ColorProvider = GlanceTheme.colors.surfaceVariant
) {
    Column {
        Box(
            modifier = (modifier?.height(height) ?: GlanceModifier.size(width, height))
                .background(surfaceColor).cornerRadius(3.dp),
            contentAlignment = Alignment.Center
        ) {}
        if (spacing != null) {
            Spacer(GlanceModifier.height(spacing))
        }
    }
}
