package com.fenrovo.android.helpers;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public class OSHelper {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
