// Stand-in for Crashlytics: crash reporting that reports nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * This is empty here, so the identifier is dropped. Real Crashlytics attaches it to crash
     * reports.
     */
    public static void setUserIdentifier(String identifier) {
    }
}
