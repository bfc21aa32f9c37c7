package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

/**
 * Stand-in (Google Play services, Wearable Data Layer): the nodes connected to the in-memory Data
 * Layer.
 */
public class NodeClient {
    private final DataLayer layer;

    NodeClient(DataLayer layer) {
        this.layer = layer;
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(layer.connectedNodes());
    }
}
