/*
 * Holds fasting statistics as display text that defaults to "No Data". Also holds the current
 * fast's id, repeat rule, open-ended flag, and start and end times in milliseconds as Double.
 */
package com.fenrovo.fenrovo.homewidget.items

class FastingData {
    var completedFastsValue: String = "0"
    var longestFastValue: String = "No Data"
    var sevenFastAverageValue: String = "No Data"
    var totalTimeFastingValue: String = "No Data"
    var fastEndTimeMilliSecond: Double = 0.0
    var fastingId: Int = 0
    var fastRepeatRule: String = "Not Repeating"
    var fastStartTimeMilliSecond: Double = 0.0
    var fastOpenEnded: Boolean = false
}
