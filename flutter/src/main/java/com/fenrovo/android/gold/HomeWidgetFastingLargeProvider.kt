package com.fenrovo.android.gold

import e9.TrackHomeWidgetIds
import e9.TrackHomeWidgetProvider

/**
 * Passes the same Fasting id as Medium and Small, so only the class name differs.
 */
class HomeWidgetFastingLargeProvider :
    TrackHomeWidgetProvider(TrackHomeWidgetIds.Fasting)
