package com.samsung.android.sdk.healthdata;

/**
 * Stand-in for the Samsung Health Data SDK (not served by any registry): the property names
 * that the app names through constants.
 */
public class HealthConstants {
    public interface Common {
        String DATA_UUID = "datauuid";
    }

    public interface StepCount {
        String START_TIME = "start_time";
        String TIME_OFFSET = "time_offset";
    }

    public interface HeartRate {
        String END_TIME = "end_time";
        String HEART_RATE = "heart_rate";
        String HEART_BEAT_COUNT = "heart_beat_count";
    }

    public interface BloodPressure {
        String SYSTOLIC = "systolic";
        String DIASTOLIC = "diastolic";
        String MEAN = "mean";
    }

    public interface BloodGlucose {
        String MEASUREMENT_TYPE = "measurement_type";
    }
}
