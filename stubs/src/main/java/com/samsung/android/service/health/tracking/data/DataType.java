package com.samsung.android.service.health.tracking.data;

/**
 * Stand-in (Samsung Health Sensor SDK): exercise data types; ordinal 0 is sent as "SPM" (steps
 * per minute).
 */
public enum DataType {
    STEP_PER_MINUTE
}
