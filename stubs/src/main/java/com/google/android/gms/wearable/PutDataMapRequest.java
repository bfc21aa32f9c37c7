package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in (Google Play services, Wearable Data Layer): a DataMap to put under a path, the data
 * item of this node (wear://peer/path in the in-memory Data Layer).
 */
public class PutDataMapRequest {
    private final Uri uri;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(Uri uri) {
        this.uri = uri;
    }

    public static PutDataMapRequest create(String path) {
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("A data item path must start with /: " + path);
        }
        return new PutDataMapRequest(new Uri.Builder().scheme("wear").authority("peer").path(path).build());
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(uri, dataMap);
    }
}
