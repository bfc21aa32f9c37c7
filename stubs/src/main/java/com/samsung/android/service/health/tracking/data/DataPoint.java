package com.samsung.android.service.health.tracking.data;

import java.util.HashMap;

/**
 * Stand-in (Samsung Health Sensor SDK): one sample a tracker delivers, its readings by key.
 */
public final class DataPoint {
    public long timestamp;
    private final HashMap<ValueKey, Value> values;

    public DataPoint(HashMap<ValueKey, Value> values) {
        this.values = values;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** Throws NullPointerException when the point holds no reading under the key. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(ValueKey<T> key) {
        return ((Value<T>) values.get(key)).getValue();
    }
}
