/*
 * Supplies the fasting widget's parts to a shared Glance worker base: the widget class and
 * instance, a placeholder state, the state definition, a loader and a failure state. loadState
 * reads the values stored through the home_widget plugin and wraps them in an Available state,
 * while failureState wraps a message as Unavailable. The companion's scheduleRefresh enqueues this
 * worker to run once after a delay, so callers can ask for a redraw at a later moment.
 */
package com.fenrovo.fenrovo.homewidget.widgets.fasting

import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.fenrovo.fenrovo.homewidget.model.base.BaseGlanceWorker
import java.util.concurrent.TimeUnit
import es.antonborri.home_widget.HomeWidgetPlugin

/**
 * Glance worker that refreshes the fasting widget state.
 */
class FastingWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : BaseGlanceWorker<FastingInfo>(appContext, workerParams) {

    override fun getWidgetClass() = FastingGlanceWidget::class.java
    override fun getGlanceWidget() = FastingGlanceWidget()
    override fun getPlaceholderState(): FastingInfo = FastingInfo.Loading
    override fun getStateDefinition(): FastingInfoDefinition = FastingInfoDefinition.INSTANCE

    /** Builds the fasting widget state from shared preferences. */
    override fun loadState(): FastingInfo {
        val sharedPreferences = HomeWidgetPlugin.getData(appContext)

        // Start and end times are stored as strings and parsed with toLong. A missing key gives 0,
        // which FastingData treats as no start or no end, and a non-numeric string throws
        // NumberFormatException.
        val fastingDetails = FastingData(
            fastingId = sharedPreferences.getInt("fastingId", 0),
            fastName = sharedPreferences.getString("fastName", "0") as String,
            fastElapsed = sharedPreferences.getString("fastElapsed", "0") as String,
            fastStartTimeMillisecond = (sharedPreferences.getString("fastStartTimeMilliSecond", "0") as String).toLong(),
            fastEndTimeMillisecond = (sharedPreferences.getString("fastEndTimeMilliSecond", "0") as String).toLong(),
            fastRepeatRule = sharedPreferences.getString("fastRepeatRule", "Not Repeating") as String,
            fastOpenEnded = sharedPreferences.getBoolean("fastOpenEnded", false),
            completedFastsValue = sharedPreferences.getString("completedFastsValue", "0") as String,
            longestFastValue = sharedPreferences.getString("longestFastValue", "No Data") as String,
            totalTimeFastingValue = sharedPreferences.getString("totalTimeFastingValue", "No Data") as String,
            sevenFastAverageValue = sharedPreferences.getString("sevenFastAverageValue", "No Data") as String
        )

        // A missing key counts as logged out.
        val isUserLogout = sharedPreferences.getBoolean("isUserLogout", true)

    return FastingInfo.Available(
    data = fastingDetails,
    isUserLogout = isUserLogout,
    )

    }
    override fun failureState(message: String): FastingInfo = FastingInfo.Unavailable(message)

    companion object {
        /**
         * Schedules a one-time refresh delayed by [delayMillis] milliseconds;
         * does nothing if the delay is not positive.
         */
        fun scheduleRefresh(context: Context, delayMillis: Long) {
            if (delayMillis <= 0L) return

            // Each call enqueues a separate, unnamed request, so repeated calls add more refreshes
            // instead of replacing earlier ones.
            val refreshRequest = OneTimeWorkRequestBuilder<FastingWorker>()
                    .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                    .build()

            WorkManager.getInstance(context)
                .enqueue(refreshRequest)

        }
    }
}
