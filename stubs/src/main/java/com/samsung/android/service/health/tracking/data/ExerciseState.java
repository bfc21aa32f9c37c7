package com.samsung.android.service.health.tracking.data;

/**
 * Stand-in (Samsung Health Sensor SDK): HealthTracker sends ordinal 0 as START and 3 as STOP.
 */
public enum ExerciseState {
    START,
    PAUSE,
    RESUME,
    STOP
}
