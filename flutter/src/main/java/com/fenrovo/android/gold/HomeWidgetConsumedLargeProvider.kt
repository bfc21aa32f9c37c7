/*
 * Declares a class with no body of its own that passes WidgetType.Consumed to the
 * FenrovoHomeWidgetProvider constructor.
 */
package com.fenrovo.android.gold

import com.fenrovo.fenrovo.homewidget.providers.FenrovoHomeWidgetProvider
import com.fenrovo.fenrovo.homewidget.providers.WidgetType

class HomeWidgetConsumedLargeProvider :
    FenrovoHomeWidgetProvider(WidgetType.Consumed)
