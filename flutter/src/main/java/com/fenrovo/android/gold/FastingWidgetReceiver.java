/*
 * Widget receiver that pairs one FastingGlanceWidget with FastingWorker; the base class enqueues
 * or cancels that worker as the widget is enabled, updated or disabled.
 */
package com.fenrovo.android.gold;

import com.fenrovo.fenrovo.homewidget.model.base.BaseWidgetReceiver;
import com.fenrovo.fenrovo.homewidget.widgets.fasting.FastingGlanceWidget;
import com.fenrovo.fenrovo.homewidget.widgets.fasting.FastingWorker;

import androidx.glance.appwidget.GlanceAppWidget;

public class FastingWidgetReceiver extends BaseWidgetReceiver {
    /**
     * Declared as the general GlanceAppWidget type, so getGlanceAppWidget exposes only that type,
     * not FastingGlanceWidget.
     */
    public final GlanceAppWidget glanceAppWidget = new FastingGlanceWidget();

    public FastingWidgetReceiver() {
        super(FastingWorker.class);
    }

    @Override
    public GlanceAppWidget getGlanceAppWidget() {
        return glanceAppWidget;
    }

}
