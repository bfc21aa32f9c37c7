/*
 * Builds the small consumed widget and passes WidgetSize.Small to ConsumedController, which
 * supplies every setter used here. The layout id comes from HomeWidgetViewConnector.
 */
package com.fenrovo.fenrovo.homewidget.views.consumed

import android.content.Context
import android.widget.RemoteViews

import com.fenrovo.fenrovo.homewidget.controllers.ConsumedController
import com.fenrovo.fenrovo.homewidget.views.PhonePxRatio
import com.fenrovo.fenrovo.homewidget.views.WidgetSize

class ConsumedSmallWidget(private val context: Context, private val layoutName: Int,
                          phoneSize: PhonePxRatio, minWidth: Int, minHeight: Int
)  : ConsumedController(context, WidgetSize.Small, phoneSize, minWidth, minHeight) {

    fun drawWidget(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setOnClickEvents(views)
        setConsumedTextValues(views)
        setPieChartData(views)
        return views
    }

    /**
     * The logged-out state binds no consumed values, and only setWidgetScreenClickEvent is
     * applied.
     */
    fun drawWidgetLogout(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setWidgetScreenClickEvent(views)
        return views
    }
}
