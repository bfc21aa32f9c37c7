/*
 * Draws a home-screen app widget whose contents depend on a state that each subclass supplies.
 * provideGlance starts one composition, and each time it composes it asks getWidgetInfo for an
 * AppState. It wraps the result in a themed, rounded card that opens MainActivity when tapped. The
 * card shows a spinner, a layout picked by the current size bucket, or placeholder text.
 * Subclasses fix T to a single Toggle subtype and provide the state and the three layouts.
 */
package app.datastore

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalSize
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.Text
import com.fenrovo.fenrovo.MainActivity
import com.fenrovo.fenrovo.R
import theme.WidgetTheme

abstract class BaseGlanceWidget<T : AppState.Toggle> : GlanceAppWidget() {

    /**
     * Responsive mode with one size per WidgetSize entry makes Glance compose the content once for
     * each of those sizes, and during each pass LocalSize.current holds the size being drawn.
     */
    override val sizeMode: SizeMode.Responsive =
        SizeMode.Responsive(WidgetSize.entries.map { it.size }.toSet())

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            // getWidgetInfo is composable, so it is called inside provideContent, and a change in
            // what it reads recomposes the widget.
            val state = getWidgetInfo()
            GlanceTheme(WidgetTheme.colors) {
                // This full-size transparent box only centres the card inside the widget's bounds.
                Box(
                    GlanceModifier.fillMaxSize().background(Color.Transparent),
                    Alignment.Center,
                ) {
                    // The click action is on the card, so taps on its padding also launch
                    // MainActivity, with no parameters.
                    Box(
                        modifier = GlanceModifier.background(GlanceTheme.colors.widgetBackground)
                            .padding(16.dp)
                            .cornerRadius(
                                24.dp
                            )
                            .clickable(
                                actionStartActivity(
                                    MainActivity::class.java,
                                    actionParametersOf()
                                )
                            ),
                    ) {
                        // Alternate is tested before Toggle, so if a state were both, it would get
                        // the spinner. Any other AppState leaves the card empty.
                        when (state) {
                            is AppState.Alternate -> {
                                Box(contentAlignment = Alignment.Center) {
                                    CircularProgressIndicator()
                                }
                            }

                            is AppState.Toggle -> {
                                // The size bucket comes from the size of the current responsive
                                // pass, not from the launcher's real widget size.
                                val size = WidgetSize.fromSize(
                                    LocalSize.current
                                )

                                // Each WidgetSize entry maps to exactly one Content method here.
                                when (size) {
                                    // T is erased at runtime, so this cast is unchecked.
                                    // getWidgetInfo must hand back only the Toggle subtype this
                                    // widget's T names, or the failure surfaces inside the Content
                                    // function.
                                    WidgetSize.SMALL -> SmallContent(state as T)
                                    WidgetSize.MEDIUM -> MediumContent(state as T)
                                    WidgetSize.LARGE -> LargeContent(state as T)
                                }
                            }

                            is AppState.Placeholder -> {
                                Column(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    Text(text = context.getString(R.string.widget_placeholder))
                                }
                            }

                            else -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * This is called on every composition of the widget and decides which branch below is drawn.
     */
    @Composable
    abstract fun getWidgetInfo(): AppState

    @Composable
    abstract fun SmallContent(info: T)

    @Composable
    abstract fun MediumContent(info: T)

    @Composable
    abstract fun LargeContent(info: T)
}
