/*
 * Draws a home-screen Glance widget that shows how many calories remain, with a different layout
 * for each widget size. State comes from the RemainingInfoDefinition singleton and is read through
 * currentState. Small, medium and large content each start from TitleRow, which places the value
 * and unit either stacked or side by side. Large reuses the medium layout and adds a nutrients
 * table. When the user is logged out, the medium layout shows ReceiveAddedCalories instead of the
 * progress ring. Every text add-food button runs AddFoodAction through actionRunCallback.
 */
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
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.width
import androidx.glance.layout.wrapContentHeight
import androidx.glance.text.FontWeight
import androidx.glance.text.TextStyle
import com.fenrovo.fenrovo.homewidget.widgets.remaining.actions.AddFoodAction
import app.homewidget.composables.WidgetText
import app.homewidget.composables.highlightedNutrientsTable
import com.fenrovo.fenrovo.R
import app.homewidget.composables.AddFoodButton
import app.homewidget.composables.AddFoodIconButton
import app.homewidget.composables.CircularProgressIndicator
import app.homewidget.composables.ReceiveAddedCalories
import app.datastore.BaseGlanceWidget
import app.datastore.WidgetSize

class RemainingGlanceWidget : BaseGlanceWidget<RemainingInfo.Available>() {
    override val stateDefinition: RemainingInfoDefinition = RemainingInfoDefinition.INSTANCE

    /**
     * Glance resolves currentState using the stateDefinition above, so the two must describe the
     * same state type.
     */
    @Composable
    override fun getWidgetInfo(): RemainingInfo = currentState()

    @Composable
    override fun SmallContent(info: RemainingInfo.Available) {
        Column {
            TitleRow(info)
            // The small layout has no action slot in its title row, so the text button below is
            // the only add-food control.
            Spacer(modifier = GlanceModifier.height(32.dp))
            AddFoodButton(
                LocalContext.current.getString(R.string.widget_remaining_action),
                actionRunCallback<AddFoodAction>(),
            )
        }
    }

    @Composable
    override fun MediumContent(info: RemainingInfo.Available) {
        Column {
            // Medium puts an icon button in TitleRow's action slot and keeps the full-width text
            // button at the bottom.
            TitleRow(info, action = {
                AddFoodIconButton(
                    vector = R.drawable.widget_plus,
                    contentDescription = LocalContext.current.getString(R.string.widget_remaining_action),
                )
            })

            Spacer(GlanceModifier.height(16.dp))

            when {
                info.isUserLogout -> ReceiveAddedCalories(
                    modifier = GlanceModifier.fillMaxWidth(),
                    color = GlanceTheme.colors.secondary.getColor(LocalContext.current),
                )

                else -> CircularProgressIndicator(
                    progress = info.data.calculatedRemainingProgressBarValue,
                    progressColor = if (info.data.calculatedRemainingProgressBarValue >= 1)
                        GlanceTheme.colors.error
                    else GlanceTheme.colors.primary,
                )
            }

            Spacer(GlanceModifier.height(16.dp))

            AddFoodButton(
                LocalContext.current.getString(R.string.widget_remaining_action),
                actionRunCallback<AddFoodAction>(),
            )
        }
    }

    @Composable
    override fun LargeContent(info: RemainingInfo.Available) {
        Column {
            // Nesting MediumContent keeps the large layout's title, ring and button identical to
            // medium. Only the table below is added.
            MediumContent(info)

            Spacer(GlanceModifier.height(20.dp))

            highlightedNutrientsTable(info)
        }
    }

    @Composable
    fun TitleRow(
        info: RemainingInfo.Available,
        action: @Composable (() -> Unit)? = null,
    ) {
        Row(modifier = GlanceModifier.wrapContentHeight().fillMaxWidth()) {
            when {
                // On SMALL the 32sp value sits above the 14sp unit. Other sizes put them in a
                // bottom-aligned row, so both texts share a bottom edge.
                WidgetSize.fromSize(LocalSize.current) == WidgetSize.SMALL -> Column(
                    modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
                ) {
                    RemainingValue(info)

                    // The extra 8dp gap appears only in the stacked small layout, and only when
                    // the user is logged out.
                    if (info.isUserLogout) {
                        Spacer(GlanceModifier.height(8.dp))
                    }

                    RemainingUnit(info)
                }

                else -> Row(
                    modifier = GlanceModifier.fillMaxWidth().defaultWeight(),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    RemainingValue(info)

                    Spacer(GlanceModifier.width(8.dp))

                    RemainingUnit(info)
                }
            }

            // When no action is passed, as in SmallContent, the row holds only the text block.
            if (action != null) {
                Box(
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    action()
                }
            }
        }
    }

    @Composable
    private fun RemainingValue(info: RemainingInfo.Available) =
        WidgetText(
            info.isUserLogout,
            text = info.data.calculatedRemainingValue,
            style = TextStyle(
                color = GlanceTheme.colors.onSurface,
                fontSize = 32.sp,
                fontWeight = FontWeight.Medium,
            ),
            maxLines = 1,
        )

    /**
     * The text joins the unit with a label chosen by isOverKCals. For example, with unit "kcal" it
     * reads "kcal" followed by the over label once the total is exceeded. The width bound for a
     * 200dp medium widget is 100dp, while a 120dp small widget keeps the full 120dp.
     */
    @Composable
    private fun RemainingUnit(info: RemainingInfo.Available) =
        WidgetText(
            info.isUserLogout,
            text = "${info.data.unit} ${LocalContext.current.getString(
                when (info.data.isOverKCals) {
                    false -> R.string.widget_remaining_label
                    true -> R.string.widget_remaining_label_over
                },
            )}",
            style = TextStyle(
                color = GlanceTheme.colors.onSurface,
                fontSize = 14.sp,
            ),
            // Bound taken from the widget size: whole on small widgets, half otherwise
            (LocalSize.current.width.value *
                (if (WidgetSize.fromSize(LocalSize.current) != WidgetSize.SMALL) 0.5 else 1.0)).toFloat().dp,
            maxLines = 1,
        )
}
