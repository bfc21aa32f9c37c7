/*
 * Fills a fasting widget's RemoteViews from fasting data loaded once, when the controller is
 * built. setFastingValues picks among three states: no fast, a fast that is scheduled, or one that
 * is running. It also drives the chronometers from the stored start time. setProgressBarValue
 * derives the bar's percent from the start, end and current times, and setPaddingValues adjusts
 * the layout per size class. The defaults (Small, minHeight 0) make setPaddingValues leave padding
 * unchanged.
 */
package com.fenrovo.fenrovo.homewidget.controllers

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.RemoteViews

import com.fenrovo.fenrovo.MainActivity
import com.fenrovo.fenrovo.R
import com.fenrovo.fenrovo.homewidget.utils.HomeWidgetAPI
import com.fenrovo.fenrovo.homewidget.utils.HomeWidgetUtils
import com.fenrovo.fenrovo.homewidget.views.PhonePxRatio

import es.antonborri.home_widget.HomeWidgetLaunchIntent

import java.util.Date

open class FastingController(
    private val context: Context,
    private val phoneSize: PhonePxRatio = PhonePxRatio.Small,
    private val minHeight: Int = 0,
) {
    /**
     * Loaded once here, so every method reads the same snapshot, while times are compared against
     * the clock at each call.
     */
    private val fastingData = HomeWidgetAPI(context).loadFastingData()

    /**
     * Writes the four stored stat strings as they are, with no formatting.
     */
    fun setFastingStatsValues(remoteView: RemoteViews) {
        remoteView.setTextViewText(R.id.fasting_large_completed_fasts, fastingData.completedFastsValue)
        remoteView.setTextViewText(R.id.fasting_large_longest_fasts, fastingData.longestFastValue)
        remoteView.setTextViewText(R.id.fasting_large_total_time_fasting, fastingData.totalTimeFastingValue)
        remoteView.setTextViewText(R.id.fasting_large_seven_fast_average, fastingData.sevenFastAverageValue)
    }
    fun setFastingValues(remoteView: RemoteViews) {
        val startTime = fastingData.fastStartTimeMilliSecond
        val endTime = fastingData.fastEndTimeMilliSecond
        // && binds tighter than ||, so the no-fast state shows when start is 0.0, or when the end
        // time has passed and the fast is not open-ended. An open-ended fast past its end time
        // still counts as existing.
        if (startTime == 0.0 || endTime.toLong() - System.currentTimeMillis() <= 0 && !fastingData.fastOpenEnded) {
            remoteView.setViewVisibility(R.id.fasting_no_schedule_fast, View.VISIBLE)
            remoteView.setViewVisibility(R.id.fasting_exist_fast, View.GONE)
            remoteView.setViewVisibility(R.id.fasting_edit_fast_button, View.GONE)
            remoteView.setViewVisibility(R.id.fasting_new_fast_button, View.VISIBLE)
        } else {
            remoteView.setViewVisibility(R.id.fasting_no_schedule_fast, View.GONE)
            remoteView.setViewVisibility(R.id.fasting_exist_fast, View.VISIBLE)
            // Negative when the fast has already started
            val timeUntilStart = startTime.toLong() - System.currentTimeMillis()
            // The chronometer counts from its base, so a base of now plus timeUntilStart shows
            // time since the start once the fast is running. Before the start the base lies in the
            // future. Example: start 90 s ahead gives base elapsedRealtime + 90000.
            remoteView.setChronometer(R.id.fasting_chronometer, SystemClock.elapsedRealtime() + timeUntilStart, "%s", true)
            remoteView.setChronometer(R.id.fasting_chronometer_schedule, SystemClock.elapsedRealtime() + timeUntilStart, "%s", true)
            // Only the running state shows the progress bar. A start time equal to now takes the
            // scheduled branch.
            if(timeUntilStart < 0) {
                remoteView.setTextViewText(R.id.fasting_title, "Current Fast")
                remoteView.setTextViewText(R.id.fasting_subtitle, "Elapsed Time")
                remoteView.setViewVisibility(R.id.fasting_chronometer, View.VISIBLE)
                remoteView.setViewVisibility(R.id.fasting_chronometer_schedule, View.GONE)
                remoteView.setViewVisibility(R.id.fasting_medium_progress_bar, View.VISIBLE)
            } else {
                remoteView.setTextViewText(R.id.fasting_title, "Scheduled Fast starts in:")
                remoteView.setTextViewText(R.id.fasting_subtitle, HomeWidgetUtils.convertDateToString(Date(startTime.toLong()), context))
                remoteView.setViewVisibility(R.id.fasting_chronometer, View.GONE)
                remoteView.setViewVisibility(R.id.fasting_chronometer_schedule, View.VISIBLE)
                remoteView.setViewVisibility(R.id.fasting_medium_progress_bar, View.GONE)
            }
            remoteView.setViewVisibility(R.id.fasting_edit_fast_button, View.VISIBLE)
            remoteView.setViewVisibility(R.id.fasting_new_fast_button, View.GONE)
        }
    }
    /**
     * Both the new-fast and edit-fast buttons launch the same intent. Exceptions are printed and
     * stop any remaining assignments in the block.
     */
    fun setOnClickEvents(remoteView: RemoteViews) {
        try {
            setWidgetScreenClickEvent(remoteView)
            val fastingAction = HomeWidgetLaunchIntent.getActivity(context, MainActivity::class.java, Uri.parse("https://fenrovo.com/moveEditFast"))
            remoteView.setOnClickPendingIntent(R.id.fasting_new_fast_button, fastingAction)
            remoteView.setOnClickPendingIntent(R.id.fasting_edit_fast_button, fastingAction)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Medium and Large set fixed padding on the existing-fast view only. XLarge and XXLarge scale
     * both views by minHeight, and other sizes are left unchanged. Example with minHeight 400: the
     * no-fast view gets top 34 and bottom 90, and the existing-fast view gets top 10.
     */
    fun setPaddingValues(remoteView: RemoteViews) {
        when(phoneSize) {
            PhonePxRatio.Medium -> remoteView.setViewPadding(R.id.fasting_exist_fast, 0, 72,14,0)
            PhonePxRatio.Large -> remoteView.setViewPadding(R.id.fasting_exist_fast, 0, 72,14,0)
            PhonePxRatio.XLarge -> {
                remoteView.setViewPadding(R.id.fasting_no_schedule_fast, 0, (minHeight*0.08550).toInt(),0,(minHeight*0.2255).toInt())
                remoteView.setViewPadding(R.id.fasting_exist_fast, 0, (minHeight*0.02550).toInt(),14,0)
            }
            PhonePxRatio.XXLarge -> {
                remoteView.setViewPadding(R.id.fasting_no_schedule_fast, 0, (minHeight*0.08550).toInt(),0,(minHeight*0.2255).toInt())
                remoteView.setViewPadding(R.id.fasting_exist_fast, 0, (minHeight*0.02550).toInt(),14,0)
            }
            else -> {}
        }
    }
    /**
     * Divides elapsed seconds by total fast seconds and scales by 100 for a 0 to 100 bar. Example:
     * a one-hour fast 30 minutes in gives 1800/3600 = 0.5, so 50. Before the start the result is
     * negative, and past the end it exceeds 100. Either value is passed to the bar as computed.
     */
    fun setProgressBarValue(remoteView: RemoteViews) {
        val fastStartTime = fastingData.fastStartTimeMilliSecond
        val fastEndTime = fastingData.fastEndTimeMilliSecond
        val currentTime = System.currentTimeMillis()
        var progressValue = 0.0
        // A missing start or end time leaves the bar at 0.
        if (fastStartTime != 0.0 && fastEndTime != 0.0) {
            progressValue = ((currentTime - fastStartTime) / 1000) / ((fastEndTime - fastStartTime) / 1000)
        }
        remoteView.setProgressBar(R.id.fasting_medium_progress_bar, 100, (progressValue * 100).toInt(), false)
    }
    /**
     * Makes a tap anywhere on the fasting container open MainActivity.
     */
    fun setWidgetScreenClickEvent(remoteView: RemoteViews) {
        val openAppAction = HomeWidgetLaunchIntent.getActivity(context, MainActivity::class.java, Uri.parse("https://fenrovo.com/Empty"))
        remoteView.setOnClickPendingIntent(R.id.fasting_container, openAppAction)
    }
}
