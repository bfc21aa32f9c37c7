/*
 * Subclasses FenrovoHomeWidgetProvider with WidgetType.Fasting and adds nothing, matching the
 * Large and Medium Fasting classes.
 */
package com.fenrovo.android.gold

import com.fenrovo.fenrovo.homewidget.providers.FenrovoHomeWidgetProvider
import com.fenrovo.fenrovo.homewidget.providers.WidgetType

class HomeWidgetFastingSmallProvider :
    FenrovoHomeWidgetProvider(WidgetType.Fasting)
