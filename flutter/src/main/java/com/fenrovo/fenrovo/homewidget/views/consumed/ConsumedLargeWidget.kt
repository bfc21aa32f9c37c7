/*
 * Builds the large consumed widget. drawWidget inflates the given layout into a new RemoteViews
 * and fills it through the ConsumedController setters, while drawWidgetLogout attaches only the
 * screen click event.
 */
package com.fenrovo.fenrovo.homewidget.views.consumed

import android.content.Context
import android.widget.RemoteViews

import com.fenrovo.fenrovo.homewidget.controllers.ConsumedController
import com.fenrovo.fenrovo.homewidget.controllers.NutrientsData
import com.fenrovo.fenrovo.homewidget.views.PhonePxRatio
import com.fenrovo.fenrovo.homewidget.views.WidgetSize

class ConsumedLargeWidget(private val context: Context, private val layoutName: Int,
                          phoneSize: PhonePxRatio, minWidth: Int, minHeight: Int
) : ConsumedController(context, WidgetSize.Large, phoneSize, minWidth, minHeight) {

    /**
     * After the clicks, text and pie chart that the smaller widgets also set, this fills eight
     * highlighted nutrient slots, indices 0 through 7.
     */
    fun drawWidget(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setOnClickEvents(views)
        setConsumedTextValues(views)
        setPieChartData(views)
        NutrientsData(context).apply {
            for (index in 0 until 8) {
                setHighlightedNutrients(views, index)
            }
        }
        return views
    }

    fun drawWidgetLogout(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setWidgetScreenClickEvent(views)
        return views
    }
}
