// Stand-in for Google Fit's FitnessActivities: activity names.
package com.google.android.gms.fitness;

public final class FitnessActivities {
    public static final String UNKNOWN = "unknown";
    public static final String OTHER = "other";

    private FitnessActivities() {
    }
}
