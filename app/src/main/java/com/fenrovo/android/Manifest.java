package com.fenrovo.android;

/**
 * The permission name is prefixed with the gold application id.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive remote notifications from Google Play Services *
         */
        public static final String C2D_MESSAGE = "com.fenrovo.android.gold.permission.C2D_MESSAGE";
    }
}
