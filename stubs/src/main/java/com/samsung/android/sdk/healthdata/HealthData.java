package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Samsung Health Data SDK (not served by any registry): one record, a map of
 * property names to values. Numbers read back in any numeric type; getString gives any value as
 * text; a missing number reads as 0.
 */
public class HealthData {
    final Map<String, Object> values = new HashMap<>();

    public HealthData() {
    }

    HealthData(HealthData other) {
        values.putAll(other.values);
    }

    public void setSourceDevice(String deviceUuid) {
        values.put("deviceuuid", deviceUuid);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putBlob(String key, byte[] value) {
        values.put(key, value);
    }

    public float getFloat(String key) {
        Object value = values.get(key);
        return value == null ? 0 : ((Number) value).floatValue();
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value == null ? 0 : ((Number) value).longValue();
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public byte[] getBlob(String key) {
        return (byte[]) values.get(key);
    }
}
