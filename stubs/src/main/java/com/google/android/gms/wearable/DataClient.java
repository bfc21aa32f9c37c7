package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in (Google Play services, Wearable Data Layer): puts and reads data items of the
 * in-memory Data Layer and registers data listeners.
 */
public class DataClient {
    private final DataLayer layer;

    DataClient(DataLayer layer) {
        this.layer = layer;
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return Tasks.forResult(layer.put(request));
    }

    public Task<DataItemBuffer> getDataItems() {
        return Tasks.forResult(new DataItemBuffer(layer.items()));
    }

    public void addListener(OnDataChangedListener listener) {
        layer.addDataListener(listener);
    }

    public void removeListener(OnDataChangedListener listener) {
        layer.removeDataListener(listener);
    }

    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }
}
