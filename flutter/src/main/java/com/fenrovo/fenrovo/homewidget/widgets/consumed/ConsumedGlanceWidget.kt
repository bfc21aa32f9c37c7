package com.fenrovo.fenrovo.homewidget.widgets.consumed

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.width
import androidx.glance.GlanceModifier
import androidx.glance.Button
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.text.FontWeight
import androidx.glance.text.TextStyle
import app.datastore.BaseGlanceWidget
import app.homewidget.composables.TitleText
import app.homewidget.composables.highlightedNutrientsTable
import app.macro.MacroCircleWithText
import app.macro.consumedDataTable
import com.fenrovo.fenrovo.R
import com.fenrovo.fenrovo.homewidget.widgets.consumed.actions.UnitsToggleAction

/**
 * Glance widget showing consumed values from [ConsumedInfo].
 */
class ConsumedGlanceWidget : BaseGlanceWidget<ConsumedInfo.Available>() {

    /** Glance state definition for this widget. */
    override val stateDefinition = ConsumedInfoDefinition.INSTANCE

    /** Reads the current widget state as [ConsumedInfo]. */
    @Composable
    override fun getWidgetInfo(): ConsumedInfo = currentState()

    /**
     * Large variant: medium content followed by the highlighted nutrients table.
     *
     * @param info Available consumed data.
     */
    @Composable
    override fun LargeContent(info: ConsumedInfo.Available) {
        Column {
            // The large variant reuses the medium layout unchanged, so edits to MediumContent also
            // change the top of the large widget.
            MediumContent(info)
            Spacer(modifier = GlanceModifier.height(16.dp))
            highlightedNutrientsTable(info)
        }
    }

    /**
     * Medium variant: title row, then the macro circle beside the consumed data table.
     */
    @Composable
    override fun MediumContent(info: ConsumedInfo.Available) {
        Column {
            // Logged-out users see placeholders in place of the title text.
            TitleRow(hasData = !info.isUserLogout)
            Spacer(modifier = GlanceModifier.height(8.dp))
            Row (
                modifier = GlanceModifier.defaultWeight().fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                MacroCircleWithText(info)
                Spacer(modifier = GlanceModifier.width(12.dp))
                consumedDataTable(info)
            }
        }
    }

    /**
     * Small variant: title row holding the macro circle, then the consumed data table.
     */
    @Composable
    override fun SmallContent(info: ConsumedInfo.Available) {
        Column {
            // The macro circle is passed as content, so the small variant shows it in place of the
            // title text rather than beside it.
            TitleRow(hasData = !info.isUserLogout) { MacroCircleWithText(info) }
            Spacer(modifier = GlanceModifier.height(10.dp))
            consumedDataTable(info)
        }
    }

    /** Title row; [content] replaces the default title text when given. */
    @Composable
    private fun TitleRow(hasData: Boolean, content: (@Composable () -> Unit)? = null) {
        Row(modifier = GlanceModifier.fillMaxWidth()) {
            // defaultWeight gives this box the width left over after the end-aligned box, keeping
            // the title or circle at the start edge.
            Box(
                modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
                contentAlignment = Alignment.CenterStart
            ) {
                if (content != null) content() else {
                    // The title string is read through the Glance LocalContext so it follows the
                    // device's current locale.
                    val context = LocalContext.current
                    // The text height is half the widget's current height, so a 180dp tall widget
                    // passes 90dp, and the title scales whenever the widget is resized.
                    TitleText(
                        hasData,
                        context.getString(R.string.consumed_widget_title),
                        TextStyle(
                            color = GlanceTheme.colors.onSurface,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        (LocalSize.current.height.value * 0.5).dp
                    )
                }
            }
            Box(modifier = GlanceModifier, contentAlignment = Alignment.CenterEnd) {
                Button(LocalContext.current.getString(R.string.widget_units_toggle), actionRunCallback<UnitsToggleAction>())
            }
        }
    }
}
