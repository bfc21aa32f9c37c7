package com.samsung.android.sdk.healthdata;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Samsung Health Data SDK (not served by any registry). The records of the
 * Samsung Health service live here, in memory, by data type, for the whole process; every store
 * reads and writes the same records and marks what it inserts with its app's package name.
 */
public class HealthDataStore {
    static final Map<String, List<HealthData>> records = new HashMap<>();

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    final Context context;
    private final ConnectionListener listener;

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void connectService() {
        listener.onConnected();
    }

    public void disconnectService() {
        listener.onDisconnected();
    }

    static List<HealthData> recordsOf(String dataType) {
        List<HealthData> list = records.get(dataType);
        if (list == null) {
            list = new ArrayList<>();
            records.put(dataType, list);
        }
        return list;
    }
}
