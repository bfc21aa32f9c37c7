package com.fenrovo.android.gold

import e9.TrackHomeWidgetIds
import e9.TrackHomeWidgetProvider

/**
 * Shares the Consumed id with Large and Medium, differing only by class name.
 */
class HomeWidgetConsumedSmallProvider :
    TrackHomeWidgetProvider(TrackHomeWidgetIds.Consumed)
