package com.fenrovo.android.gold

import e9.TrackHomeWidgetIds
import e9.TrackHomeWidgetProvider

/**
 * Shares the Fasting id with Large and Medium, differing only by class name.
 */
class HomeWidgetFastingSmallProvider :
    TrackHomeWidgetProvider(TrackHomeWidgetIds.Fasting)
