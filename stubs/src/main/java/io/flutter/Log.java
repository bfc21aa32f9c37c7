package io.flutter;

/**
 * Stand-in for the Flutter engine's log helper (the engine cannot be had here): writes to
 * android.util.Log.
 */
public final class Log {
    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
