package com.samsung.android.service.health.tracking.data;

/**
 * Stand-in (Samsung Health Sensor SDK): one typed reading of a data point.
 */
public final class Value<T> {
    private final T value;

    public Value(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
