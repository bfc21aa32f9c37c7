package internal;

import android.content.pm.PackageManager;

import com.samsung.android.service.health.tracking.data.ExerciseType;
import com.samsung.android.service.health.tracking.data.HealthTrackerType;
import com.samsung.android.service.health.tracking.data.TrackerUserProfile;

/**
 * Stand-in (Samsung Health Sensor SDK internals): tracker type names, profile checks and the
 * shared state of the trackers.
 */
public class TrackerUtils {
    public static final String TAG = "TrackerUtils";
    public static long exerciseStartTime;
    public static String countryCode;

    public static HealthTrackerType getTrackerType(String name) {
        return HealthTrackerType.valueOf(name);
    }

    public static String getTrackerTypeName(HealthTrackerType type) {
        return type.name();
    }

    public static String getExerciseTypeName(ExerciseType type) {
        return type == null ? null : type.name();
    }

    /** A BIA or sweat loss profile needs a height, weight and age above zero and gender 0 or 1. */
    public static void validateProfile(TrackerUserProfile profile, HealthTrackerType type) {
        if (profile == null) {
            throw new IllegalArgumentException("TrackerUserProfile is null for " + type);
        }
        if (profile.getHeight() <= 0 || profile.getWeight() <= 0 || profile.getAge() <= 0
                || (profile.getGender() != 0 && profile.getGender() != 1)) {
            throw new IllegalArgumentException("Invalid TrackerUserProfile for " + type);
        }
    }

    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
