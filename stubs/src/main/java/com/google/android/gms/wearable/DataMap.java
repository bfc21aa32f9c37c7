/*
 * Holds only long, boolean, String and byte-array values, a few of the many value types the Play
 * services DataMap supports.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;

/**
 * Stand-in (Google Play services, Wearable Data Layer): the typed values of a data item. A value
 * read under another type than it was put reads as missing.
 */
public class DataMap {
    private final HashMap<String, Object> values;

    public DataMap() {
        this.values = new HashMap<>();
    }

    DataMap(DataMap source) {
        this.values = new HashMap<>(source.values);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putByteArray(String key, byte[] value) {
        values.put(key, value.clone());
    }

    public byte[] getByteArray(String key) {
        Object value = values.get(key);
        return value instanceof byte[] ? ((byte[]) value).clone() : null;
    }
}
