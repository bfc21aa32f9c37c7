// Stand-in for Google Fit's Value: the value of one field of a data point (a number, a text, an
// activity name, or a map of nutrient names to amounts).
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Value {
    private Object value;

    Value() {
    }

    public void setInt(int value) {
        this.value = value;
    }

    public void setFloat(float value) {
        this.value = value;
    }

    public void setString(String value) {
        this.value = value;
    }

    public void setActivity(String activity) {
        this.value = activity;
    }

    public void setKeyValue(String key, float value) {
        if (!(this.value instanceof Map))
            this.value = new LinkedHashMap<String, Float>();
        @SuppressWarnings("unchecked")
        Map<String, Float> map = (Map<String, Float>) this.value;
        map.put(key, value);
    }

    public int asInt() {
        return ((Number) set()).intValue();
    }

    public float asFloat() {
        return ((Number) set()).floatValue();
    }

    public String asActivity() {
        return (String) set();
    }

    private Object set() {
        if (value == null)
            throw new IllegalStateException("Value is not set");
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "unset" : value.toString();
    }
}
