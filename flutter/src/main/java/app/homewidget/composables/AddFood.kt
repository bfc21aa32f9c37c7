package app.homewidget.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.Button
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.size
import androidx.glance.unit.ColorProvider
import app.macro.createMacroCircleBitmap
import com.fenrovo.fenrovo.homewidget.widgets.remaining.actions.AddFoodAction

/** The full-width add-food button. */
@Composable
fun AddFoodButton(text: String, onClick: Action) {
    Button(text = text, onClick = onClick, modifier = GlanceModifier.fillMaxWidth())
}

/** The add-food icon of the title row; a tap runs [AddFoodAction]. */
@Composable
fun AddFoodIconButton(vector: Int, contentDescription: String) {
    Image(
        provider = ImageProvider(vector),
        contentDescription = contentDescription,
        modifier = GlanceModifier.size(32.dp).clickable(actionRunCallback<AddFoodAction>())
    )
}

/**
 * A ring filled to [progress] (0-1) in [progressColor] over the rest in the outline colour.
 */
@Composable
fun CircularProgressIndicator(progress: Float, progressColor: ColorProvider) {
    val context = LocalContext.current
    val filled = progress.coerceIn(0f, 1f)
    val bitmap = createMacroCircleBitmap(
        false,
        listOf(filled to progressColor.getColor(context), 1f - filled to GlanceTheme.colors.outline.getColor(context))
    )
    Box(modifier = GlanceModifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Image(provider = ImageProvider(bitmap), contentDescription = null)
    }
}

/** The empty ring shown in place of the progress while there is no data to show. */
@Composable
fun ReceiveAddedCalories(modifier: GlanceModifier, color: Color) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Image(provider = ImageProvider(createMacroCircleBitmap(false, listOf(1f to color))), contentDescription = null)
    }
}
