/*
 * Glance widget receiver base that ties one worker class, supplied by the subclass constructor, to
 * the widget's lifecycle. Enabling and updating enqueue unique work for that class, and disabling
 * cancels it. Each override calls super first, so the Glance receiver's own handling runs before
 * the work call.
 */
package com.fenrovo.fenrovo.homewidget.model.base;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.glance.appwidget.GlanceAppWidgetReceiver;

public abstract class BaseWidgetReceiver extends GlanceAppWidgetReceiver {
    /**
     * The class handed to BaseGlanceWorker.Companion on every lifecycle call; it is fixed at
     * construction.
     */
    public final Class workerClass;

    public BaseWidgetReceiver(Class workerClass) {
        this.workerClass = workerClass;
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        BaseGlanceWorker.Companion.cancelUniqueWork(context, this.workerClass);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        BaseGlanceWorker.Companion.enqueueUniqueWork(context, this.workerClass);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        BaseGlanceWorker.Companion.enqueueUniqueWork(context, this.workerClass);
    }
}
