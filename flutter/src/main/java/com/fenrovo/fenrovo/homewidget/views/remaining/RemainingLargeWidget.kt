/*
 * Builds RemoteViews for the large remaining widget, passing screen ratio and minimum height to
 * RemainingController, then setting values and padding before a NutrientsData pass.
 */
package com.fenrovo.fenrovo.homewidget.views.remaining

import android.content.Context
import android.widget.RemoteViews
import com.fenrovo.fenrovo.homewidget.controllers.NutrientsData
import com.fenrovo.fenrovo.homewidget.controllers.RemainingController
import com.fenrovo.fenrovo.homewidget.views.PhonePxRatio

class RemainingLargeWidget(
    private val context: Context,
    private val layoutName: Int,
    phoneSize: PhonePxRatio,
    minHeight: Int
) : RemainingController(
    context,
    phoneSize,
    minHeight) {
    fun drawWidget(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setOnClickEvents(views)
        setRemainingValues(views)
        setPaddingValues(views)

        val data = NutrientsData(context)
        // Calls setHighlightedNutrients for ids 0 through 7 on the same views, so eight slots are
        // written, and a new NutrientsData is created on every draw.
        for (id in 0 until 8) {
            data.setHighlightedNutrients(views, id)
        }

        return views
    }

    fun drawWidgetLogout(): RemoteViews {
        val views = RemoteViews(context.packageName, layoutName)
        setWidgetScreenClickEvent(views)
        return views
    }
}
