package com.fenrovo.android.gold

import e9.TrackHomeWidgetIds
import e9.TrackHomeWidgetProvider

/**
 * Passes the same Consumed id as Medium and Small, so only the class name differs.
 */
class HomeWidgetConsumedLargeProvider :
    TrackHomeWidgetProvider(TrackHomeWidgetIds.Consumed)
