/*
 * Passes WidgetType.Remaining to FenrovoHomeWidgetProvider, like the Large and Small Remaining
 * classes, so only the class name differs.
 */
package com.fenrovo.android.gold

import com.fenrovo.fenrovo.homewidget.providers.FenrovoHomeWidgetProvider
import com.fenrovo.fenrovo.homewidget.providers.WidgetType

class HomeWidgetRemainingMediumProvider :
    FenrovoHomeWidgetProvider(WidgetType.Remaining)
