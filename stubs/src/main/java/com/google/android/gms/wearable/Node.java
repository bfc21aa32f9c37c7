package com.google.android.gms.wearable;

/** Stand-in (Google Play services, Wearable Data Layer): a device of the Data Layer. */
public interface Node {
    String getId();

    String getDisplayName();
}
