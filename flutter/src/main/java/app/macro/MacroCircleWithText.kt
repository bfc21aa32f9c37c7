package app.macro

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Spacer
import androidx.glance.layout.height
import androidx.glance.text.FontWeight
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import app.homewidget.composables.WidgetText
import com.fenrovo.fenrovo.R
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedInfo
import com.fenrovo.fenrovo.homewidget.widgets.consumed.actions.OpenDailyReportAction

/**
 * The macro ring with the total and its unit inside; a tap opens the daily report.
 */
@Composable
fun MacroCircleWithText(info: ConsumedInfo.Available) {
    Box(
        modifier = GlanceModifier.clickable(actionRunCallback<OpenDailyReportAction>()),
        contentAlignment = Alignment.Center
    ) {
        MacroCircle(info)
        MacroText(info)
    }
}

@Composable
fun MacroCircle(info: ConsumedInfo.Available) {
    // Fixed drawing order of the arcs; macros at zero or below get none
    val order = listOf("fat", "protein", "netCarbs", "alcohol")
    val macros = info.data.macros
        .sortedBy { order.indexOf(it.label) }
        .filter { it.kcal.toFloat() > 0f }
        .map { it.kcal.toFloat() to Color(it.kcalPerGram.toULong()) }
    Image(
        provider = ImageProvider(createMacroCircleBitmap(info.isUserLogout, macros)),
        contentDescription = LocalContext.current.getString(R.string.widget_macro_circle_description)
    )
}

@Composable
fun MacroText(info: ConsumedInfo.Available) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The total is truncated, not rounded: 1234.9 shows as "1234".
        WidgetText(
            info.isUserLogout,
            info.data.totalKcalValue.toInt().toString(),
            TextStyle(
                color = GlanceTheme.colors.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        )
        if (info.isUserLogout) {
            Spacer(GlanceModifier.height(4.dp))
        }
        WidgetText(
            info.isUserLogout,
            info.data.unit,
            TextStyle(
                color = GlanceTheme.colors.onSurface,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        )
    }
}

/**
 * Draws a square ring of arcs, one per (kcal, colour) pair in proportion to its kcal, sized by the
 * system font scale. Without macros, or while [isComplete], one full ring in the theme colour.
 */
@Composable
fun createMacroCircleBitmap(
    isComplete: Boolean,
    macros: List<Pair<Float, Color>>,
    minSize: Float = 190f,
    maxSize: Float = 310f,
    minStrokeWidth: Float = 15f,
    maxStrokeWidth: Float = 26f,
    gap: Float = 2f
): Bitmap {
    val context = LocalContext.current
    // 0 at font scale 0.85, 1 at font scale 2.0
    val fontScaleFraction = ((context.resources.configuration.fontScale - 0.85f) / 1.15f).coerceIn(0f, 1f)
    val size = lerp(minSize, maxSize, fontScaleFraction).toInt()
    val strokeWidth = lerp(minStrokeWidth, maxStrokeWidth, fontScaleFraction)
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        this.strokeWidth = strokeWidth
        strokeCap = Paint.Cap.BUTT
    }
    // The stroke is centred on the oval's edge, so inset by half of it
    val inset = strokeWidth / 2f
    val bounds = RectF(inset, inset, size - inset, size - inset)
    val totalKcal = macros.sumOf { it.first.toDouble() }.toFloat()
    if (macros.isEmpty() || isComplete) {
        paint.color = GlanceTheme.colors.surfaceVariant.getColor(context).toArgb()
        canvas.drawArc(bounds, 0f, 360f, false, paint)
    } else {
        // -90 starts the first arc at twelve o'clock
        var startAngle = -90f
        for ((kcal, color) in macros) {
            val share = if (totalKcal > 0f) kcal / totalKcal else 0f
            // Each arc gives up the gap, so neighbours stay apart
            val sweepAngle = share * 360f - gap
            if (sweepAngle > 0f) {
                paint.color = color.toArgb()
                canvas.drawArc(bounds, startAngle, sweepAngle, false, paint)
            }
            startAngle += sweepAngle + gap
        }
    }
    return bitmap
}

/** A fraction of 0 gives start and 1 gives stop: lerp(190, 310, 0.5) is 250. */
fun lerp(start: Float, stop: Float, fraction: Float): Float = (stop - start) * fraction + start
