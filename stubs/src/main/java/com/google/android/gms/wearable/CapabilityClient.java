package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in (Google Play services, Wearable Data Layer): capabilities of the peer node of the
 * in-memory Data Layer. addLocalCapability and removeLocalCapability are how the other end, played
 * in this process, announces or withdraws its app.
 */
public class CapabilityClient {
    public static final int FILTER_ALL = 0;
    public static final int FILTER_REACHABLE = 1;

    private final DataLayer layer;

    CapabilityClient(DataLayer layer) {
        this.layer = layer;
    }

    /** Both filters give the same nodes: the peer node is reachable while it is connected. */
    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        return Tasks.forResult(layer.capability(capability));
    }

    public void addListener(OnCapabilityChangedListener listener, String capability) {
        layer.addCapabilityListener(listener, capability);
    }

    public void removeListener(OnCapabilityChangedListener listener, String capability) {
        layer.removeCapabilityListener(listener, capability);
    }

    public void addLocalCapability(String capability) {
        layer.announce(capability, true);
    }

    public void removeLocalCapability(String capability) {
        layer.announce(capability, false);
    }

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }
}
