/*
 * Builds RemoteViews for the medium fasting widget with the single-argument FastingController
 * constructor, so no screen ratio or height is passed.
 */
package com.fenrovo.fenrovo.homewidget.views.fasting

import android.content.Context
import android.widget.RemoteViews
import com.fenrovo.fenrovo.homewidget.controllers.FastingController

class FastingMediumWidget(
    private val context: Context,
    private val layoutName: Int) : FastingController(context) {

    /**
     * Same order as the large widget, minus the stats and padding setters.
     */
    fun drawWidget(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setOnClickEvents(views)
        setFastingValues(views)
        setProgressBarValue(views)

        return views
    }

    fun drawWidgetLogout(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setWidgetScreenClickEvent(views)
        return views
    }
}
