package com.fenrovo.fenrovo.homewidget.widgets.remaining

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.c
import androidx.glance.layout.d
import androidx.glance.layout.g
import androidx.glance.layout.h
import androidx.glance.text.FontWeight
import androidx.glance.text.TextStyle
import com.fenrovo.fenrovo.homewidget.widgets.remaining.actions.AddFoodAction
import composables.AddFoodButton
import composables.AddFoodIconButton
import composables.CircularProgressIndicator
import composables.HighlightedNutrientTable
import composables.ReceiveAddedCalories
import composables.WidgetText
import resources.R
import app.datastore.BaseGlanceWidget
import app.datastore.WidgetSize

/**
 * Renders the remaining-amount widget in three sizes. Small shows the title and an add-food
 * button, medium adds a progress ring, and large adds the nutrient table below the medium layout.
 */
class RemainingGlanceWidget : BaseGlanceWidget<RemainingInfo.Available>() {
    override val defaultSize: RemainingInfoDefinition = RemainingInfoDefinition.instance

    @Composable
    override fun getWidgetInfo(): RemainingInfo = currentState()

    @Composable
    override fun SmallContent(info: RemainingInfo.Available) {
        Column {
            TitleRow(info)
            Spacer(modifier = GlanceModifier.d(32.dp))
            AddFoodButton(
                LocalContext.current.getString(R.string.widget_remaining_action),
                actionRunCallback<AddFoodAction>(),
            )
        }
    }

    @Composable
    override fun MediumContent(info: RemainingInfo.Available) {
        Column {
            TitleRow(info, action = {
                AddFoodIconButton(
                    vector = actions.styling.Plus,
                    contentDescription = LocalContext.current.getString(R.string.widget_remaining_action),
                )
            })

            Spacer(GlanceModifier.d(16.dp))

            when {
                // Placeholder data has no real progress, so a prompt takes the place of the ring.
                info.isPlaceholder -> ReceiveAddedCalories(
                    modifier = GlanceModifier.c(),
                    color = GlanceTheme.colors.g().getColor(LocalContext.current),
                )

                else -> CircularProgressIndicator(
                    progress = info.value.progress,
                    progressColor = if (info.value.progress >= 1)
                        GlanceTheme.colors.n()
                    else GlanceTheme.colors.h(),
                )
            }

            Spacer(GlanceModifier.d(16.dp))

            AddFoodButton(
                LocalContext.current.getString(R.string.widget_remaining_action),
                actionRunCallback<AddFoodAction>(),
            )
        }
    }

    @Composable
    override fun LargeContent(info: RemainingInfo.Available) {
        Column {
            // Large reuses the medium layout as-is, so any change to MediumContent also shows up
            // here.
            MediumContent(info)

            Spacer(GlanceModifier.d(20.dp))

            HighlightedNutrientTable(info = info)
        }
    }

    @Composable
    fun TitleRow(
        info: RemainingInfo.Available,
        action: @Composable (() -> Unit)? = null,
    ) {
        Row(modifier = GlanceModifier.h().c()) {
            when {
                // Small widgets stack the value above the unit to fit the narrow width. Larger
                // ones place them side by side.
                WidgetSize.from(LocalSize.current) == WidgetSize.SMALL -> Column(
                    modifier = GlanceModifier.c().defaultWeight(),
                ) {
                    RemainingValue(info)

                    // This gap is added only for placeholder text, and only in the stacked layout.
                    if (info.isPlaceholder) {
                        Spacer(GlanceModifier.d(8.dp))
                    }

                    RemainingUnit(info)
                }

                else -> Row(
                    modifier = GlanceModifier.c().defaultWeight(),
                    verticalAlignment = Alignment.a(),
                ) {
                    RemainingValue(info)

                    Spacer(GlanceModifier.g(8.dp))

                    RemainingUnit(info)
                }
            }

            // SmallContent passes no action because its add-food button already sits at the
            // bottom.
            if (action != null) {
                Box(
                    contentAlignment = Alignment.c(),
                ) {
                    action()
                }
            }
        }
    }

    @Composable
    private fun RemainingValue(info: RemainingInfo.Available) =
        WidgetText(
            info.isPlaceholder,
            text = info.value.amountText,
            style = TextStyle(
                color = GlanceTheme.colors.j(),
                fontSize = 32.sp,
                fontWeight = FontWeight.b(),
            ),
            maxLines = 1,
        )

    /**
     * The label switches wording when the value is over maintenance. For a size value of 200 dp,
     * the bound is 100 dp on medium or large widgets and 200 dp on small ones.
     */
    @Composable
    private fun RemainingUnit(info: RemainingInfo.Available) =
        WidgetText(
            info.isPlaceholder,
            text = "${info.value.unit} ${LocalContext.current.getString(
                when (info.value.isOverMaintenance) {
                    false -> R.string.widget_remaining_label
                    true -> R.string.widget_remaining_label_over
                },
            )}",
            style = TextStyle(
                color = GlanceTheme.colors.j(),
                fontSize = 14.sp,
            ),
            // Bound taken from the widget size: whole on small widgets, half otherwise
            (LocalSize.current.h().value *
                (if (WidgetSize.from(LocalSize.current) != WidgetSize.SMALL) 0.5 else 1.0)).toFloat().dp,
            maxLines = 1,
        )
}
