package com.google.android.gms.wearable;

import android.content.Context;

/**
 * Stand-in (Google Play services, Wearable Data Layer): hands out the clients of one process-wide
 * Data Layer (DataLayer) that plays both ends, the phone and the watch app of this process.
 */
public class Wearable {

    public static DataClient getDataClient(Context context) {
        return new DataClient(DataLayer.of(context));
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient(DataLayer.of(context));
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient(DataLayer.of(context));
    }
}
