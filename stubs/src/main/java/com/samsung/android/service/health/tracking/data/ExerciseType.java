package com.samsung.android.service.health.tracking.data;

/**
 * Stand-in (Samsung Health Sensor SDK): the exercise a sweat loss tracker is created for.
 */
public enum ExerciseType {
    RUNNING
}
