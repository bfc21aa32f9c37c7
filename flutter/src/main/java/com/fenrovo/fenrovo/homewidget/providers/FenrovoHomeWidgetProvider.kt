/*
 * Redraws every placed widget of one kind by building RemoteViews through HomeWidgetViewConnector.
 * The WidgetType given to the constructor picks the consumed, fasting or remaining views. onUpdate
 * and onAppWidgetOptionsChanged both go through updateWidget, which reads each widget's current
 * minimum width and height from its options. The connector then sizes the layout from those
 * values.
 */
package com.fenrovo.fenrovo.homewidget.providers

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import com.fenrovo.fenrovo.homewidget.views.HomeWidgetViewConnector

import es.antonborri.home_widget.HomeWidgetProvider

open class FenrovoHomeWidgetProvider(private val widgetType: WidgetType) : HomeWidgetProvider() {

    private fun updateWidget(
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        context: Context
    ) {
        // The options bundle holds the widget's size as it is now, so a resize takes effect on the
        // next redraw.
        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
        val minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        // The when is exhaustive over WidgetType, so adding a new enum constant requires a new
        // branch here.
        val remoteViews = when(widgetType){
            WidgetType.Consumed -> HomeWidgetViewConnector.getConsumedRemoteViews(
                context,
                minWidth,
                minHeight
            )
            WidgetType.Fasting -> HomeWidgetViewConnector.getFastingRemoteViews(
                context,
                minWidth,
                minHeight
            )
            WidgetType.Remaining -> HomeWidgetViewConnector.getRemainingRemoteViews(
                context,
                minWidth,
                minHeight
            )
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        newOptions: Bundle?
    ) {
        // Both !! assertions throw if the system passes a null context or manager. The widget is
        // redrawn with its new size first, and then the same arguments go on to the base class.
        updateWidget(
            appWidgetManager!!,
            appWidgetId,
            context!!
        )
        super.onAppWidgetOptionsChanged(
            context,
            appWidgetManager,
            appWidgetId,
            newOptions
        )
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        // Each id is redrawn on its own, because widgets of the same provider can have different
        // sizes and so different layouts.
        appWidgetIds.forEach { widgetId ->
           updateWidget(
               appWidgetManager,
               widgetId,
               context
           )
        }
    }
}
