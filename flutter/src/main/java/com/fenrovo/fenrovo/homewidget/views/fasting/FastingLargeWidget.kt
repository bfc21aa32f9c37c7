/*
 * Builds RemoteViews for the large fasting widget from one layout resource, passing the screen
 * ratio and minimum height to FastingController at construction.
 */
package com.fenrovo.fenrovo.homewidget.views.fasting

import android.content.Context
import android.widget.RemoteViews
import com.fenrovo.fenrovo.homewidget.controllers.FastingController
import com.fenrovo.fenrovo.homewidget.views.PhonePxRatio

class FastingLargeWidget(
    private val context: Context,
    private val layoutName: Int,
    phoneSize: PhonePxRatio,
    minHeight: Int
) : FastingController(
    context,
    phoneSize,
    minHeight
) {
    /**
     * Applies click events, fasting values, the progress bar, stats and padding to one fresh
     * RemoteViews, so nothing carries over between draws.
     */
    fun drawWidget(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setOnClickEvents(views)
        setFastingValues(views)
        setProgressBarValue(views)
        setFastingStatsValues(views)
        setPaddingValues(views)
        return views
    }

    fun drawWidgetLogout(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setWidgetScreenClickEvent(views)
        return views
    }
}
