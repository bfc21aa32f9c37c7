/*
 * Widget receiver that pairs one RemainingGlanceWidget with RemainingWorker; the base class
 * enqueues or cancels that worker as the widget is enabled, updated or disabled.
 */
package com.fenrovo.android.gold;

import com.fenrovo.fenrovo.homewidget.model.base.BaseWidgetReceiver;
import com.fenrovo.fenrovo.homewidget.widgets.remaining.RemainingGlanceWidget;
import com.fenrovo.fenrovo.homewidget.widgets.remaining.RemainingWorker;

public class RemainingWidgetReceiver extends BaseWidgetReceiver {
    /**
     * Built with the receiver object, so each getGlanceAppWidget call on it returns this same
     * widget.
     */
    public final RemainingGlanceWidget glanceAppWidget = new RemainingGlanceWidget();

    public RemainingWidgetReceiver() {
        super(RemainingWorker.class);
    }

    @Override
    public RemainingGlanceWidget getGlanceAppWidget() {
        return glanceAppWidget;
    }

}
