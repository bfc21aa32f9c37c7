package com.google.android.gms.wearable;

/** Stand-in (Google Play services, Wearable Data Layer): one change of a data item. */
public interface DataEvent {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
