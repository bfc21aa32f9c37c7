package com.fenrovo.fenrovo.homewidget.widgets.fasting

import app.datastore.SerializableWidget
import kotlinx.serialization.Serializable

@Serializable
data class FastingData(
    val fastingId: Int,
    val fastName: String,
    val fastElapsed: String,
    /** Unix timestamp in milliseconds when the fast starts */
    val fastStartTimeMillisecond: Long,
    /** Unix timestamp in milliseconds when the fast ends, or 0 if none */
    val fastEndTimeMillisecond: Long,
    /** Repeat rule of the fast */
    val fastRepeatRule: String,
    /** True if open-ended fast */
    val fastOpenEnded: Boolean,
    val completedFastsValue: String,
val longestFastValue: String,
    val totalTimeFastingValue: String,
    val sevenFastAverageValue: String
) : SerializableWidget() {

    /** True if fast is active right now */
    val isRunning: Boolean
        get() = fastStartTimeMillisecond!=0L && (fastEndTimeMillisecond == 0L || System.currentTimeMillis() < fastEndTimeMillisecond)

    /** True once the fast's start time has passed */
    val hasStarted: Boolean
        get() = System.currentTimeMillis() > fastStartTimeMillisecond
}
