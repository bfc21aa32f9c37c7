// Stand-in for Google Fit's DataPoint: the field values of one data type over a time interval
// (or at one instant).
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final Map<Field, Value> values = new HashMap<>();
    private long startMillis;
    private long endMillis;

    private DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataPoint create(DataSource dataSource) {
        return new DataPoint(dataSource);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        startMillis = timeUnit.toMillis(startTime);
        endMillis = timeUnit.toMillis(endTime);
        return this;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        return setTimeInterval(timestamp, timestamp, timeUnit);
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            value = new Value();
            values.put(field, value);
        }
        return value;
    }

    /**
     * Neither this setter nor setFloatValues checks field formats, so ints can fill float fields
     * and the reverse, where Google Fit throws IllegalArgumentException.
     */
    public DataPoint setIntValues(int... values) {
        List<Field> fields = getDataType().getFields();
        for (int i = 0; i < values.length; i++)
            getValue(fields.get(i)).setInt(values[i]);
        return this;
    }

    public DataPoint setFloatValues(float... values) {
        List<Field> fields = getDataType().getFields();
        for (int i = 0; i < values.length; i++)
            getValue(fields.get(i)).setFloat(values[i]);
        return this;
    }

    @Override
    public String toString() {
        return "DataPoint{" + getDataType().getName() + " " + startMillis + "-" + endMillis + " " + values + "}";
    }
}
