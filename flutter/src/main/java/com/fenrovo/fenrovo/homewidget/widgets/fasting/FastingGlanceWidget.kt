/*
 * Renders a home-screen fasting widget with Glance. It reads a FastingInfo state stored through
 * FastingInfoDefinition and draws small, medium or large layouts from its Available data. The
 * large layout stacks the medium one above a bordered panel of four fasting statistics. The small
 * and medium layouts show a title row, a live timer while a fast is running, and a button that
 * runs AddFastAction. The timer is a platform Chronometer embedded through RemoteViews, and
 * CountdownText converts the fast's wall-clock timestamps into the chronometer's elapsed-realtime
 * base.
 */
package com.fenrovo.fenrovo.homewidget.widgets.fasting

import android.annotation.SuppressLint
import android.os.SystemClock
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.Button
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.appwidget.AndroidRemoteViews
import androidx.glance.appwidget.LinearProgressIndicator
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.layout.wrapContentHeight
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import app.datastore.BaseGlanceWidget
import app.datastore.WidgetSize
import app.homewidget.composables.WidgetText
import com.fenrovo.fenrovo.R
import com.fenrovo.fenrovo.homewidget.widgets.fasting.actions.AddFastAction

class FastingGlanceWidget : BaseGlanceWidget<FastingInfo.Available>() {

    /**
     * Glance loads and persists the widget's state through this definition, and that state is what
     * currentState() returns in getWidgetInfo.
     */
    override val stateDefinition = FastingInfoDefinition.INSTANCE

    @Composable
    override fun getWidgetInfo(): FastingInfo {
        // Returns the stored FastingInfo as is, so it may be a variant other than Available.
        return currentState()
    }

    @Composable
    override fun LargeContent(
        info: FastingInfo.Available
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The large layout reuses the medium one unchanged and only appends the statistics
            // panel below it.
            MediumContent(info)

            Spacer(modifier = GlanceModifier.height(16.dp))

            FastingStats(info)
        }
    }

    @Composable
    override fun MediumContent(
        info: FastingInfo.Available
    ) {
        Column {
            // An empty lambda is passed on purpose: because actions is non-null, TitleRow still
            // adds its weighted Box, which fills the rest of the row even with nothing in it.
            TitleRow(info) {
            }

            // When no fast is running there is no timer, so this spacer keeps the button away from
            // the title.
            if (info.data.isRunning.not()) {
                Spacer(modifier = GlanceModifier.height(16.dp))
            }

            if (info.data.isRunning) {
                CountdownText(info.data)

                Spacer(modifier = GlanceModifier.height(16.dp))

                // Progress is the elapsed share of the fast's full span. For example, a fast from
                // 0 h to 16 h viewed at 4 h gives 4 / 16 = 0.25.
                val hourly = (System.currentTimeMillis() - info.data.fastStartTimeMillisecond).toFloat() / (info.data.fastEndTimeMillisecond - info.data.fastStartTimeMillisecond)

                LinearProgressIndicator(
                    progress = hourly,
                )

                Spacer(modifier = GlanceModifier.height(16.dp))
            }

            // The label depends only on isRunning, so the same AddFastAction callback serves both
            // as start and as complete.
            val action = LocalContext.current.getString(if (info.data.isRunning) com.fenrovo.fenrovo.R.string.i2_add_completed else  com.fenrovo.fenrovo.R.string.i2_add_start)

            Button(
                action,
                actionRunCallback(AddFastAction::class.java)
            )
        }
    }

    @Composable
    override fun SmallContent(
        info: FastingInfo.Available
    ) {
        Column {
            // No actions lambda is given here, so the title row has no trailing Box.
            TitleRow(info)

            if (info.data.isRunning) {

                Column(
                    modifier = GlanceModifier.fillMaxWidth()
                ) {
                    // The small layout shows the fast name in large bold text above the timer,
                    // because its chronometer format uses a short prefix instead of the name.
                    Text(
                        text = info.data.fastName,
                        style = TextStyle(
                            color = GlanceTheme.colors.onSurface,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold
                        )
                    )

                    CountdownText(info.data)
                }
            }

            Spacer(modifier = GlanceModifier.height(16.dp))

            val action = LocalContext.current.getString(if (info.data.isRunning) com.fenrovo.fenrovo.R.string.i2_add_completed else  com.fenrovo.fenrovo.R.string.i2_add_start)

            Button(
                action,
                actionRunCallback(AddFastAction::class.java)
            )
        }
    }

    @Composable
    private fun TitleRow(
        item: FastingInfo.Available,
        actions: @Composable (() -> Unit)? = null
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = GlanceModifier.wrapContentHeight().fillMaxWidth()
        ) {
            // The title is picked from two flags: running and started shows the in-progress text,
            // running but not yet started shows the upcoming-end text, and not running shows the
            // open-ended text.
            WidgetText(
                item.isUserLogout,
                LocalContext.current.getString(if (item.data.isRunning) if (item.data.hasStarted)  com.fenrovo.fenrovo.R.string.i2_fast_in_progress else com.fenrovo.fenrovo.R.string.i2_upcoming_end_time else com.fenrovo.fenrovo.R.string.i2_no_open_ended),
                TextStyle(
                    color = GlanceTheme.colors.onSurface,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                ),
                // Small widgets give the title the full width, larger ones half of it
                Dp((LocalSize.current.width.value * (if (WidgetSize.fromSize(LocalSize.current) != WidgetSize.SMALL) 0.5 else 1.0)).toFloat())
            )

            // The Box takes defaultWeight, so it fills whatever width the title leaves and aligns
            // its content to the row's end.
            if (actions != null) {
                Box(
                    modifier = GlanceModifier.defaultWeight(),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    actions()
                }
            }
        }
    }

    @Composable
    private fun FastingStats(
        item: FastingInfo.Available
    ) {
        // The outer Box paints the outline colour and pads by 2 dp. The inner Box, painted in the
        // background colour with the same corner radius, leaves a 2 dp rounded border visible.
        Box(
            modifier = GlanceModifier.fillMaxWidth().background(GlanceTheme.colors.outline).cornerRadius(16.dp).padding(2.dp)
        ) {
            Box(
                modifier = GlanceModifier.fillMaxWidth().background(GlanceTheme.colors.background).cornerRadius(16.dp).padding(16.dp)
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = GlanceModifier.fillMaxWidth()
                ) {
                    // The heading is given a quarter of the widget width.
                    WidgetText(
                        item.isUserLogout,
                        LocalContext.current.getString(com.fenrovo.fenrovo.R.string.each_fast_status_stringID),
                        TextStyle(
                            color = GlanceTheme.colors.onSurface,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        Dp((LocalSize.current.width.value * 0.25).toFloat())
                    )

                    Spacer(modifier = GlanceModifier.height(16.dp))

                    // Both stat columns use defaultWeight, so each gets half of the width left
                    // after the 32 dp gap.
                    Row(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = GlanceModifier.fillMaxWidth()
                    ) {

                        Column(
                            modifier = GlanceModifier.defaultWeight()
                        ) {
                            FastingStatsItem(
                                LocalContext.current.getString(com.fenrovo.fenrovo.R.string.each_fast_completed_fast_stringID),
                                item.data.completedFastsValue,
                                item.isUserLogout
                            )

                            Spacer(modifier = GlanceModifier.height(16.dp))

                            FastingStatsItem(
                                LocalContext.current.getString(com.fenrovo.fenrovo.R.string.each_fast_longest_fast_stringID),
                                item.data.longestFastValue,
                                item.isUserLogout
                            )
                        }

                        Spacer(modifier = GlanceModifier.width(32.dp))

                        Column(
                            modifier = GlanceModifier.defaultWeight()
                        ) {
                            FastingStatsItem(
                                LocalContext.current.getString(com.fenrovo.fenrovo.R.string.each_fast_to_date_stringID),
                                item.data.totalTimeFastingValue,
                                item.isUserLogout
                            )

                            Spacer(modifier = GlanceModifier.height(16.dp))

                            FastingStatsItem(
                                LocalContext.current.getString(com.fenrovo.fenrovo.R.string.each_fast_7fast_avg_stringID),
                                item.data.sevenFastAverageValue,
                                item.isUserLogout
                            )
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun FastingStatsItem(
        title: String,
        value: String,
        isUserLogout: Boolean
    ) {
        Column {
            // The title may use the whole widget width but is cut to a single line.
            WidgetText(
                isUserLogout,
                title,
                TextStyle(
                    color = GlanceTheme.colors.onSurface,
                    fontSize = 14.sp
                ),
                LocalSize.current.width,
                1
            )

            // The extra 4 dp gap is added only for logged-out users.
            if (isUserLogout) {
                Spacer(modifier = GlanceModifier.height(4.dp))
            }

            WidgetText(
                isUserLogout,
                value,
                TextStyle(
                    color = GlanceTheme.colors.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                ),
                maxLines = 1
            )
        }
    }

    /**
     * The lint suppression covers the restricted-API warning that the chronometer RemoteViews
     * calls below would otherwise raise.
     */
    @SuppressLint("RestrictedApi")
    @Composable
    private fun CountdownText(fast: FastingData) {

        // The chronometer's reference time depends on two flags. A started open-ended fast uses
        // its start time, so the clock counts up from it. A started fast with an end uses the end
        // time. A fast that has not started uses the start time, so the clock counts down to it.
        val timestampEnd = if (fast.hasStarted && fast.fastOpenEnded) fast.fastStartTimeMillisecond
        else if (fast.hasStarted) fast.fastEndTimeMillisecond
        else fast.fastStartTimeMillisecond

        val size = WidgetSize.fromSize(LocalSize.current)

        // diff is the reference time minus now, in milliseconds. It is positive for a future start
        // or end and negative for an open-ended fast that is already running.
        val diff = timestampEnd - System.currentTimeMillis()

        if (fast.fastOpenEnded.not()) {
            // Only fasts with a fixed target pass the remaining time to
            // FastingWorker.scheduleRefresh.
            FastingWorker.scheduleRefresh(LocalContext.current, diff)
        }

        // The small layout and the larger ones each use their own chronometer layout resource.
        val remote = RemoteViews(LocalContext.current.packageName, if (size == WidgetSize.SMALL) R.layout.chronometer_view else R.layout.chronometer_view_medium)

        // Count-down mode is switched on only for fasts with a fixed target. Open-ended fasts keep
        // counting up from their start.
        if (fast.fastOpenEnded.not()) {
            remote.setChronometerCountDown(
                R.id.chronometer,
                true
            )
        }

        // Chronometer bases are measured on the elapsed-realtime clock, so the wall-clock gap is
        // added to it. For example, with 90 minutes left, diff = 5,400,000 and the base is
        // 5,400,000 ms after the current elapsed realtime, so the display starts at 1:30:00. The
        // format string keeps a %s that the chronometer replaces with the time. Small widgets get
        // a short prefix, and larger ones include the fast name. The last argument starts the
        // chronometer ticking.
        remote.setChronometer(
            R.id.chronometer,
            SystemClock.elapsedRealtime() + diff,
            if (fast.hasStarted && fast.fastOpenEnded) if (size == WidgetSize.SMALL)  LocalContext.current.getString(com.fenrovo.fenrovo.R.string.i2_open_ended) + " %s" else fast.fastName + " - %s " + LocalContext.current.getString(com.fenrovo.fenrovo.R.string.i2_elapsed) else if (fast.hasStarted) if (size == WidgetSize.SMALL) LocalContext.current.getString(com.fenrovo.fenrovo.R.string.i2_fasting) + " %s" else fast.fastName + " " + LocalContext.current.getString(com.fenrovo.fenrovo.R.string.i2_more) + " %s" else if (size == WidgetSize.SMALL) LocalContext.current.getString(com.fenrovo.fenrovo.R.string.i2_starts) + " %s" else fast.fastName + " " + LocalContext.current.getString(com.fenrovo.fenrovo.R.string.i2_starting) + " %s",
            true
        )

        // Glance places the prepared RemoteViews into the widget tree, so the launcher ticks the
        // chronometer without Glance recomposing.
        AndroidRemoteViews(
            remoteViews = remote,
        )
    }
}
