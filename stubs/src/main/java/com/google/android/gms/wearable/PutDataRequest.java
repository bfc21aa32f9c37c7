package com.google.android.gms.wearable;

import android.net.Uri;

/** Stand-in (Google Play services, Wearable Data Layer): a data item to put, by path. */
public class PutDataRequest {
    private final Uri uri;
    final DataMap dataMap;

    PutDataRequest(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = new DataMap(dataMap);
    }

    public Uri getUri() {
        return uri;
    }
}
