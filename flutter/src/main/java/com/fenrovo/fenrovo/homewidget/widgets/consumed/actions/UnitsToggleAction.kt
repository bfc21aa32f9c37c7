/*
 * Handles a tap on the consumed widget: reads the stored show_kcals setting, writes back its
 * negation, then rewrites the Glance state of each placed consumed widget to match and redraws it.
 * The setting is saved before the loop, so it flips even when no widget is placed.
 */
package com.fenrovo.fenrovo.homewidget.widgets.consumed.actions

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedGlanceWidget
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedInfoDefinition
import settings.SettingsStore

/**
 * Flips the consumed widget's "show_kcals" unit preference and redraws every
 * placed consumed widget with the new value.
 */
class UnitsToggleAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        val store = SettingsStore
        val currentValue = store.getBoolean(
            context = context,
            key = "show_kcals"
        )
        store.setBoolean(
            context = context,
            key = "show_kcals",
            value = currentValue.not()
        )

        val widget = ConsumedGlanceWidget()
        val ids = GlanceAppWidgetManager(context).getGlanceIds(ConsumedGlanceWidget::class.java)
        for (id in ids) {
            updateAppWidgetState(context, ConsumedInfoDefinition.INSTANCE, id) {
                // The value read before the write is passed in, and the block negates it itself,
                // so reading true here gives showKcals false, which matches what was just stored.
                UpdateUnitsStateBlock(currentValue = currentValue).runWith(it)
            }
            // Redraw the widget with the updated state.
            widget.update(context, id)
        }
    }
}
