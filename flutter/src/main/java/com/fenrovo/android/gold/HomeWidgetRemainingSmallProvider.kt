/*
 * Subclasses FenrovoHomeWidgetProvider with WidgetType.Remaining and adds nothing, matching the
 * Large and Medium Remaining classes.
 */
package com.fenrovo.android.gold

import com.fenrovo.fenrovo.homewidget.providers.FenrovoHomeWidgetProvider
import com.fenrovo.fenrovo.homewidget.providers.WidgetType

class HomeWidgetRemainingSmallProvider :
    FenrovoHomeWidgetProvider(WidgetType.Remaining)
