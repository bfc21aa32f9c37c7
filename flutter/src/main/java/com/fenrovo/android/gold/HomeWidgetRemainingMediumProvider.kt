package com.fenrovo.android.gold

import e9.TrackHomeWidgetIds
import e9.TrackHomeWidgetProvider

/**
 * Same Remaining id as Large and Small; only the class name tells them apart.
 */
class HomeWidgetRemainingMediumProvider :
    TrackHomeWidgetProvider(TrackHomeWidgetIds.Remaining)
