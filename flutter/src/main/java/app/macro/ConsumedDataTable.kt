/*
 * Lays out the consumed-macro table of a widget: one row per Macro with a coloured dot, a label, a
 * value and a percentage, separated by dividers. consumedDataTable and BuildRow both read the
 * widget size through WidgetSize.fromSize. On a SMALL widget each row drops the percentage and
 * shows only the consumed value without its target. isUserLogout is passed down as the compact
 * flag, which makes WidgetText draw placeholders instead of text. percentageText supplies the
 * grams percentage when kcals are not shown.
 */
package app.macro

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.TextStyle
import app.datastore.WidgetSize
import app.homewidget.composables.WidgetText
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedInfo
import com.fenrovo.fenrovo.homewidget.widgets.consumed.Macro
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The macro table: one row per macro (dot, label, value, percentage) with separators between rows.
 */
@Composable
fun consumedDataTable(info: ConsumedInfo.Available) {
    val isSmall = WidgetSize.fromSize(LocalSize.current) == WidgetSize.SMALL
    val items = info.data.macros
    Column {
        items.forEachIndexed { index, macro ->
            BuildRow(info.isUserLogout, info.showKcals, info.data.unit, macro)
            // Separate every row from the next one, but not after the last
            if (index < items.lastIndex) {
                // Small widgets separate rows with a 4dp gap only while logged out; logged in,
                // their rows sit back to back, while larger widgets always get a divider.
                if (isSmall && info.isUserLogout) {
                    Spacer(GlanceModifier.height(4.dp))
                } else if (!isSmall) {
                    BuildDivider()
                }
            }
        }
    }
}

@Composable
private fun BuildRow(compact: Boolean, showKcals: Boolean, unit: String, macro: Macro) {
    val isSmall = WidgetSize.fromSize(LocalSize.current) == WidgetSize.SMALL
    Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Row(modifier = GlanceModifier.defaultWeight(), verticalAlignment = Alignment.CenterVertically) {
            // Uses the same ULong conversion as the ring arcs in MacroCircle, so each dot matches
            // its arc.
            MacroCircle(Color(macro.kcalPerGram.toULong()))
            Spacer(GlanceModifier.width(8.dp))
            MacroLabel(compact, macro.getDisplayLabel(LocalContext.current, showKcals))
            Spacer(GlanceModifier.width(8.dp))
            // Small widgets show the value in place of the percentage
            if (!isSmall) {
                // Larger widgets show "consumed / target" in the weighted part and the percentage
                // at the row's end.
                MacroValue(compact, macro, showKcals, unit, false)
            }
        }
        if (isSmall) {
            MacroValue(compact, macro, showKcals, unit, true)
        } else {
            MacroPercentage(compact, macro, showKcals)
        }
    }
}

@Composable
private fun BuildDivider() {
    Box(modifier = GlanceModifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Box(modifier = GlanceModifier.fillMaxWidth().height(1.dp).background(GlanceTheme.colors.outline)) {}
    }
}

@Composable
private fun MacroCircle(color: Color) {
    // A 6dp radius on a 12dp square makes a round dot.
    Box(modifier = GlanceModifier.size(12.dp).background(color).cornerRadius(6.dp)) {}
}

@Composable
private fun MacroLabel(compact: Boolean, label: String) {
    WidgetText(compact, label, TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 12.sp, fontWeight = FontWeight.Bold), maxLines = 1)
}

@Composable
private fun MacroPercentage(compact: Boolean, macro: Macro, showKcals: Boolean) {
    // With kcals the stored percentage is shown as it is; with grams it is computed from consumed
    // over target.
    WidgetText(
        compact,
        if (showKcals) macro.percentage else percentageText(macro.grams, macro.gramsTarget),
        TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 12.sp, fontWeight = FontWeight.Normal),
        maxLines = 1
    )
}

/**
 * "<kcals> <unit>" with kcals; otherwise "<consumed> / <target> g", or "<consumed> g" with
 * [hideTarget].
 */
@Composable
private fun MacroValue(compact: Boolean, macro: Macro, showKcals: Boolean, unit: String, hideTarget: Boolean) {
    val text = if (showKcals) {
        "${macro.kcal} $unit"
    } else {
        // Grams "12.6" rounds to 13 and a non-numeric value gives 0; the target string is printed
        // unchanged, so "12.6" of "50" reads "13 / 50 g".
        val consumed = macro.grams.toDoubleOrNull()?.roundToInt() ?: 0
        (if (hideTarget) "$consumed" else "$consumed / ${macro.gramsTarget}") + " g"
    }
    WidgetText(compact, text, TextStyle(color = GlanceTheme.colors.onSurface, fontSize = 12.sp, fontWeight = FontWeight.Normal), maxLines = 1)
}

/**
 * A whole-number percentage of consumed over target, or "N/A" without a usable target. A consumed
 * value that is no number counts as 0; nothing caps the result (300 of 200 gives "150%").
 */
fun percentageText(currentGrams: String, currentTarget: String): String {
    val actual = currentGrams.toDoubleOrNull()
    // A target that is not a number, or is 0, gives "N/A", which also avoids dividing by zero.
    val target = currentTarget.toDoubleOrNull()?.takeIf { it != 0.0 } ?: return "N/A"
    // Locale.US keeps ASCII digits whatever the device locale; 1 of 3 gives 33.33 and prints
    // "33%".
    return String.format(Locale.US, "%.0f%%", (actual ?: 0.0) / target * 100)
}
