/*
 * Builds RemoteViews for the small fasting widget, which gets only click events and fasting
 * values; the logout variant sets nothing but the screen click event.
 */
package com.fenrovo.fenrovo.homewidget.views.fasting

import android.content.Context
import android.widget.RemoteViews
import com.fenrovo.fenrovo.homewidget.controllers.FastingController

class FastingSmallWidget(
    private val context: Context,
    private val layoutName: Int
) : FastingController(context) {

    fun drawWidget(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setOnClickEvents(views)
        setFastingValues(views)

        return views
    }

    fun drawWidgetLogout(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setWidgetScreenClickEvent(views)
        return views
    }
}
