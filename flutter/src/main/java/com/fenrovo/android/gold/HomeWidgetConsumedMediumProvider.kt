/*
 * Passes WidgetType.Consumed to FenrovoHomeWidgetProvider, like the Large and Small Consumed
 * classes, so only the class name differs.
 */
package com.fenrovo.android.gold

import com.fenrovo.fenrovo.homewidget.providers.FenrovoHomeWidgetProvider
import com.fenrovo.fenrovo.homewidget.providers.WidgetType

class HomeWidgetConsumedMediumProvider :
    FenrovoHomeWidgetProvider(WidgetType.Consumed)
