/*
 * Builds the medium consumed widget and passes WidgetSize.Medium to ConsumedController. drawWidget
 * sets clicks, text values and the pie chart on a new RemoteViews, and drawWidgetLogout sets only
 * the screen click.
 */
package com.fenrovo.fenrovo.homewidget.views.consumed

import android.content.Context
import android.widget.RemoteViews

import com.fenrovo.fenrovo.homewidget.controllers.ConsumedController
import com.fenrovo.fenrovo.homewidget.views.PhonePxRatio
import com.fenrovo.fenrovo.homewidget.views.WidgetSize

class ConsumedMediumWidget(private val context: Context, private val layoutName: Int,
                           phoneSize: PhonePxRatio, minWidth: Int, minHeight: Int
) : ConsumedController(context, WidgetSize.Medium, phoneSize, minWidth, minHeight) {

    /**
     * Each call returns a new RemoteViews, and nothing is kept between draws.
     */
    fun drawWidget(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setOnClickEvents(views)
        setConsumedTextValues(views)
        setPieChartData(views)

        return views
    }

    fun drawWidgetLogout(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setWidgetScreenClickEvent(views)
        return views
    }
}
