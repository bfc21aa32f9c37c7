/*
 * Widget receiver that pairs one ConsumedGlanceWidget with ConsumedWorker; the base class enqueues
 * or cancels that worker as the widget is enabled, updated or disabled.
 */
package com.fenrovo.android.gold;

import com.fenrovo.fenrovo.homewidget.model.base.BaseWidgetReceiver;
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedGlanceWidget;
import com.fenrovo.fenrovo.homewidget.widgets.consumed.ConsumedWorker;

public class ConsumedWidgetReceiver extends BaseWidgetReceiver {
    /**
     * Built with the receiver object, so each getGlanceAppWidget call on it returns this same
     * widget.
     */
    public final ConsumedGlanceWidget glanceAppWidget = new ConsumedGlanceWidget();

    public ConsumedWidgetReceiver() {
        super(ConsumedWorker.class);
    }

    @Override
    public ConsumedGlanceWidget getGlanceAppWidget() {
        return glanceAppWidget;
    }

}
