package com.fenrovo.android.gold

import e9.TrackHomeWidgetIds
import e9.TrackHomeWidgetProvider

/**
 * Same Consumed id as Large and Small; only the class name tells them apart.
 */
class HomeWidgetConsumedMediumProvider :
    TrackHomeWidgetProvider(TrackHomeWidgetIds.Consumed)
