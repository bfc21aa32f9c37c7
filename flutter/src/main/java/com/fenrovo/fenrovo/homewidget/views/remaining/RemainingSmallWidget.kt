/*
 * Builds RemoteViews for the small remaining widget; its draw matches the medium one, click events
 * then remaining values, and its logout variant sets only the screen click event.
 */
package com.fenrovo.fenrovo.homewidget.views.remaining

import android.content.Context
import android.widget.RemoteViews
import com.fenrovo.fenrovo.homewidget.controllers.RemainingController

class RemainingSmallWidget(
    private val context: Context,
    private val layoutName: Int
) : RemainingController(context) {

    fun drawWidget(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setOnClickEvents(views)
        setRemainingValues(views)
        return views
    }

    fun drawWidgetLogout(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setWidgetScreenClickEvent(views)
        return views
    }
}
