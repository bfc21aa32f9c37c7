/*
 * Draws the highlighted-nutrients block of a home widget from either RemainingInfo.Available or
 * ConsumedInfo.Available; any other AppState.Toggle keeps the footer label but draws no rows.
 * Nutrients are cut into columns of four placed side by side, and each row is a name and a
 * percentage over a progress bar. While info.isEnabled() is true, WidgetText and placeholder swap
 * every text and bar for grey bars. getProgressColor picks each bar's theme colour from the row's
 * stored colour name.
 */
package app.homewidget.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.appwidget.LinearProgressIndicator
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import app.datastore.AppState
import com.fenrovo.fenrovo.R
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedInfo
import com.fenrovo.fenrovo.homewidget.widgets.remaining.RemainingInfo
import nutrients.NutrientRow

/**
 * Highlighted nutrients: a footer label above side-by-side columns of at most four rows. While
 * the toggle is enabled (logged out) every text and bar is a placeholder.
 */
@Composable
fun highlightedNutrientsTable(info: AppState.Toggle) {
    // Both Available variants expose nutrientsData, so either widget can share this table.
    val highlighted = when (info) {
        is RemainingInfo.Available -> info.nutrientsData
        is ConsumedInfo.Available -> info.nutrientsData
        else -> null
    }
    Column(modifier = GlanceModifier.fillMaxWidth()) {
        // The width only sizes the placeholder: half the widget's current width, so a 250dp widget
        // gives a 125dp bar.
        WidgetText(
            info.isEnabled(),
            LocalContext.current.getString(R.string.widget_nutrients_footer),
            TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Bold),
            (LocalSize.current.width.value * 0.5).dp,
            1
        )
        Spacer(GlanceModifier.height(4.dp))
        Row(modifier = GlanceModifier.fillMaxWidth()) {
            // chunked(4) turns 6 nutrients into columns of 4 and 2, and 9 into 4, 4 and 1;
            // defaultWeight shares the width equally between the columns.
            highlighted?.chunked(4)?.forEachIndexed { index, chunk ->
                Column(modifier = GlanceModifier.defaultWeight()) {
                    chunk.forEach { highlightedNutrientRow(it, info.isEnabled()) }
                }
                // Only the first column is followed by a gap
                if (index == 0) {
                    Spacer(GlanceModifier.width(10.dp))
                }
            }
        }
    }
}

@Composable
private fun highlightedNutrientRow(item: NutrientRow, isEnabled: Boolean) {
    val style = TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 12.sp, fontWeight = FontWeight.Normal)
    Column {
        Row(modifier = GlanceModifier.fillMaxWidth().padding(vertical = 4.dp)) {
            // The name box takes all the width the percentage leaves, which pushes the percentage
            // to the row's end.
            Box(modifier = GlanceModifier.fillMaxWidth().defaultWeight(), contentAlignment = Alignment.CenterStart) {
                WidgetText(isEnabled, item.name, style, 40.dp, 1)
            }
            Box(contentAlignment = Alignment.CenterEnd) {
                WidgetText(isEnabled, item.percentage, style)
            }
        }
        if (isEnabled) {
            // Given a modifier, placeholder keeps its full width and only applies the 12dp default
            // height.
            placeholder(modifier = GlanceModifier.fillMaxWidth())
        } else {
            // value is on a 0-100 scale, so 75 fills three quarters of the bar
            LinearProgressIndicator(
                progress = item.value / 100f,
                modifier = GlanceModifier.fillMaxWidth(),
                color = getProgressColor(item.progressColor)
            )
        }
    }
}

/**
 * The bar colour for a stored colour name; unknown names get the default.
 */
@Composable
fun getProgressColor(color: String): ColorProvider = when (color) {
    "MaxRed" -> GlanceTheme.colors.error
    "Green" -> GlanceTheme.colors.tertiary
    "Normal" -> GlanceTheme.colors.primary
    else -> GlanceTheme.colors.secondary
}
