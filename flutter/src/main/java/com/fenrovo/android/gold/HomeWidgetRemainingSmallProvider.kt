package com.fenrovo.android.gold

import e9.TrackHomeWidgetIds
import e9.TrackHomeWidgetProvider

/**
 * Shares the Remaining id with Large and Medium, differing only by class name.
 */
class HomeWidgetRemainingSmallProvider :
    TrackHomeWidgetProvider(TrackHomeWidgetIds.Remaining)
