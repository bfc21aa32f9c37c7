/*
 * Subclasses FenrovoHomeWidgetProvider with WidgetType.Consumed and adds nothing, matching the
 * Large and Medium Consumed classes.
 */
package com.fenrovo.android.gold

import com.fenrovo.fenrovo.homewidget.providers.FenrovoHomeWidgetProvider
import com.fenrovo.fenrovo.homewidget.providers.WidgetType

class HomeWidgetConsumedSmallProvider :
    FenrovoHomeWidgetProvider(WidgetType.Consumed)
