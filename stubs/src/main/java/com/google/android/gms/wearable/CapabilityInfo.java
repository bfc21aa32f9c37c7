package com.google.android.gms.wearable;

import java.util.Set;

/** Stand-in (Google Play services, Wearable Data Layer): the nodes that announce a capability. */
public interface CapabilityInfo {
    String getName();

    Set<Node> getNodes();
}
