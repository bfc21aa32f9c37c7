// Stand-in for Crashlytics' CrashlyticsCore: logs that go nowhere.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    public void log(String message) {
    }

    public void logException(Throwable throwable) {
    }
}
