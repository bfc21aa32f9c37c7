package com.fenrovo.android.gold;

import com.fenrovo.fenrovo.homewidget.model.base.BaseWidgetReceiver;
import com.fenrovo.fenrovo.homewidget.widgets.fasting.FastingGlanceWidget;
import com.fenrovo.fenrovo.homewidget.widgets.fasting.FastingWorker;

import glance.GlanceWidget;

/**
 * One widget instance serves every getGlanceAppWidget call. The base class schedules and cancels
 * FastingWorker.
 */
public abstract class FastingWidgetReceiver extends BaseWidgetReceiver {
    public final GlanceWidget stateDefinition = new FastingGlanceWidget();

    public FastingWidgetReceiver() {
        super(FastingWorker.class);
    }

    @Override
    public GlanceWidget getGlanceAppWidget() {
        return stateDefinition;
    }

}
