/*
 * Names the readings a data point holds, with one nested set per kind of tracker; each key carries
 * its reading's type and prints as its name. Keys match by identity, since equals is not
 * overridden, so same-named keys such as STATUS stay distinct map keys.
 */
package com.samsung.android.service.health.tracking.data;

/**
 * Stand-in (Samsung Health Sensor SDK): the keys of a data point's readings, one set per tracker
 * type, each typed by its reading.
 */
public final class ValueKey<T> {
    private final String name;

    private ValueKey(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class HeartRateSet {
        public static final ValueKey<Integer> HEART_RATE = new ValueKey<>("HEART_RATE");
        public static final ValueKey<Integer> HEART_RATE_IBI = new ValueKey<>("HEART_RATE_IBI");
        public static final ValueKey<Integer> FLAG = new ValueKey<>("FLAG");
        public static final ValueKey<Integer> STATUS = new ValueKey<>("STATUS");
    }

    public static final class EcgSet {
        public static final ValueKey<Integer> ECG = new ValueKey<>("ECG");
        public static final ValueKey<Integer> PPG_GREEN = new ValueKey<>("PPG_GREEN");
        public static final ValueKey<Integer> LEAD_OFF = new ValueKey<>("LEAD_OFF");
        public static final ValueKey<Integer> SEQUENCE = new ValueKey<>("SEQUENCE");
        public static final ValueKey<Integer> MAX_THRESHOLD = new ValueKey<>("MAX_THRESHOLD");
        public static final ValueKey<Integer> MIN_THRESHOLD = new ValueKey<>("MIN_THRESHOLD");
    }

    public static final class PpgRedSet {
        public static final ValueKey<Integer> PPG_RED = new ValueKey<>("PPG_RED");
    }

    public static final class PpgIrSet {
        public static final ValueKey<Integer> PPG_IR = new ValueKey<>("PPG_IR");
    }

    public static final class PpgGreenSet {
        public static final ValueKey<Integer> PPG_GREEN = new ValueKey<>("PPG_GREEN");
    }

    public static final class SpO2Set {
        public static final ValueKey<Integer> STATUS = new ValueKey<>("STATUS");
        public static final ValueKey<Integer> SPO2 = new ValueKey<>("SPO2");
        public static final ValueKey<Integer> HEART_RATE = new ValueKey<>("HEART_RATE");
    }

    public static final class SweatLossSet {
        public static final ValueKey<Float> SWEAT_LOSS = new ValueKey<>("SWEAT_LOSS");
        public static final ValueKey<Integer> STATUS = new ValueKey<>("STATUS");
    }

    public static final class AccelerometerSet {
        public static final ValueKey<Integer> ACCELEROMETER_X = new ValueKey<>("ACCELEROMETER_X");
        public static final ValueKey<Integer> ACCELEROMETER_Y = new ValueKey<>("ACCELEROMETER_Y");
        public static final ValueKey<Integer> ACCELEROMETER_Z = new ValueKey<>("ACCELEROMETER_Z");
    }

    public static final class BiaSet {
        public static final ValueKey<Integer> STATUS = new ValueKey<>("STATUS");
        public static final ValueKey<Float> BODY_FAT_RATIO = new ValueKey<>("BODY_FAT_RATIO");
        public static final ValueKey<Float> BODY_FAT_MASS = new ValueKey<>("BODY_FAT_MASS");
        public static final ValueKey<Float> TOTAL_BODY_WATER = new ValueKey<>("TOTAL_BODY_WATER");
        public static final ValueKey<Float> SKELETAL_MUSCLE_RATIO = new ValueKey<>("SKELETAL_MUSCLE_RATIO");
        public static final ValueKey<Float> SKELETAL_MUSCLE_MASS = new ValueKey<>("SKELETAL_MUSCLE_MASS");
        public static final ValueKey<Float> BASAL_METABOLIC_RATE = new ValueKey<>("BASAL_METABOLIC_RATE");
        public static final ValueKey<Float> FAT_FREE_RATIO = new ValueKey<>("FAT_FREE_RATIO");
        public static final ValueKey<Float> FAT_FREE_MASS = new ValueKey<>("FAT_FREE_MASS");
        public static final ValueKey<Float> PROGRESS = new ValueKey<>("PROGRESS");
    }
}
