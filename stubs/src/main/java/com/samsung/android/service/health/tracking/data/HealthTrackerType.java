package com.samsung.android.service.health.tracking.data;

/**
 * Stand-in (Samsung Health Sensor SDK): the tracker types the callers name.
 */
public enum HealthTrackerType {
    ACCELEROMETER,
    BIA,
    HEART_RATE,
    PPG_GREEN,
    SWEAT_LOSS
}
