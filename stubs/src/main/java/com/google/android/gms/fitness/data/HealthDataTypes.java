// Stand-in for Google Fit's HealthDataTypes: the health data types that the callers ask access to.
package com.google.android.gms.fitness.data;

public final class HealthDataTypes {
    public static final DataType TYPE_BLOOD_PRESSURE = new DataType("com.google.blood_pressure",
            new Field("blood_pressure_systolic", Field.FORMAT_FLOAT), new Field("blood_pressure_diastolic", Field.FORMAT_FLOAT));
    public static final DataType TYPE_BLOOD_GLUCOSE = new DataType("com.google.blood_glucose",
            new Field("blood_glucose_level", Field.FORMAT_FLOAT));

    private HealthDataTypes() {
    }
}
