package com.google.android.gms.wearable;

import android.net.Uri;

/** Stand-in (Google Play services, Wearable Data Layer): a stored data item, wear://node/path. */
public interface DataItem {
    Uri getUri();
}
