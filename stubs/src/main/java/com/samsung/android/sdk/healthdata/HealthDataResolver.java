/*
 * Each request runs synchronously against the records HealthDataStore keeps in this process, and
 * its result is set before the holder is returned. The Samsung Health SDK performs these
 * operations asynchronously through the Samsung Health app.
 */
package com.samsung.android.sdk.healthdata;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Stand-in for the Samsung Health Data SDK (not served by any registry): reads, inserts, updates
 * and deletes the records that HealthDataStore keeps. A record matches a request when it is of
 * the request's data type, passes its filter, lies in its local time range (start + offset,
 * start included, end not) and, where source devices are given, comes from one of them.
 */
public class HealthDataResolver {
    private final HealthDataStore store;

    /**
     * The handler is ignored here; in the SDK it sets the thread on which result listeners are
     * called.
     */
    public HealthDataResolver(HealthDataStore store, Handler handler) {
        this.store = store;
    }

    /** A condition on a record's properties. */
    public abstract static class Filter {
        abstract boolean matches(HealthData data);

        public static Filter and(final Filter... filters) {
            return new Filter() {
                @Override
                boolean matches(HealthData data) {
                    for (Filter filter : filters) {
                        if (!filter.matches(data)) {
                            return false;
                        }
                    }
                    return true;
                }
            };
        }

        public static Filter eq(final String property, final Object value) {
            return new Filter() {
                @Override
                boolean matches(HealthData data) {
                    Object stored = data.values.get(property);
                    if (stored instanceof Number && value instanceof Number) {
                        return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
                    }
                    return Objects.equals(stored, value);
                }
            };
        }

        public static <T extends Comparable<T>> Filter greaterThanEquals(String property, T value) {
            return compare(property, value, true);
        }

        public static <T extends Comparable<T>> Filter lessThan(String property, T value) {
            return compare(property, value, false);
        }

        private static Filter compare(final String property, final Object value, final boolean atLeast) {
            return new Filter() {
                @Override
                boolean matches(HealthData data) {
                    Object stored = data.values.get(property);
                    if (!(stored instanceof Number)) {
                        return false;
                    }
                    double difference = ((Number) stored).doubleValue() - ((Number) value).doubleValue();
                    return atLeast ? difference >= 0 : difference < 0;
                }
            };
        }
    }

    /** What a request selects. */
    abstract static class Selection {
        String dataType;
        Filter filter;
        List<String> sourceDevices;
        String startProperty;
        String offsetProperty;
        long start;
        long end;

        boolean matches(HealthData data) {
            if (filter != null && !filter.matches(data)) {
                return false;
            }
            if (sourceDevices != null && !sourceDevices.contains(data.getString("deviceuuid"))) {
                return false;
            }
            if (startProperty != null) {
                long localTime = data.getLong(startProperty) + data.getLong(offsetProperty);
                return localTime >= start && localTime < end;
            }
            return true;
        }
    }

    public static class ReadRequest extends Selection {
        public static class Builder {
            private final ReadRequest request = new ReadRequest();

            public Builder setDataType(String dataType) {
                request.dataType = dataType;
                return this;
            }

            public Builder setLocalTimeRange(String startProperty, String offsetProperty, long start, long end) {
                request.startProperty = startProperty;
                request.offsetProperty = offsetProperty;
                request.start = start;
                request.end = end;
                return this;
            }

            public Builder setFilter(Filter filter) {
                request.filter = filter;
                return this;
            }

            public ReadRequest build() {
                return request;
            }
        }
    }

    public static class InsertRequest {
        private String dataType;
        private final List<HealthData> data = new ArrayList<>();

        public void addHealthData(HealthData healthData) {
            data.add(healthData);
        }

        public static class Builder {
            private final InsertRequest request = new InsertRequest();

            public Builder setDataType(String dataType) {
                request.dataType = dataType;
                return this;
            }

            public InsertRequest build() {
                return request;
            }
        }
    }

    public static class UpdateRequest extends Selection {
        private HealthData data;

        public static class Builder {
            private final UpdateRequest request = new UpdateRequest();

            public Builder setDataType(String dataType) {
                request.dataType = dataType;
                return this;
            }

            public Builder setHealthData(HealthData data) {
                request.data = data;
                return this;
            }

            public Builder setSourceDevices(List<String> devices) {
                request.sourceDevices = devices;
                return this;
            }

            public Builder setFilter(Filter filter) {
                request.filter = filter;
                return this;
            }

            public UpdateRequest build() {
                return request;
            }
        }
    }

    public static class DeleteRequest extends Selection {
        public static class Builder {
            private final DeleteRequest request = new DeleteRequest();

            public Builder setDataType(String dataType) {
                request.dataType = dataType;
                return this;
            }

            public Builder setSourceDevices(List<String> devices) {
                request.sourceDevices = devices;
                return this;
            }

            public Builder setFilter(Filter filter) {
                request.filter = filter;
                return this;
            }

            public DeleteRequest build() {
                return request;
            }
        }
    }

    /** The records a read found, as copies. */
    public static class ReadResult extends HealthResultHolder.BaseResult implements Iterable<HealthData> {
        private final List<HealthData> data;

        ReadResult(List<HealthData> data) {
            super(data.size());
            this.data = data;
        }

        @Override
        public Iterator<HealthData> iterator() {
            return data.iterator();
        }

        /**
         * Does nothing here; the SDK's ReadResult.close releases the cursor that the result reads
         * from.
         */
        public void close() {
        }
    }

    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        List<HealthData> found = new ArrayList<>();
        synchronized (HealthDataStore.records) {
            for (HealthData data : HealthDataStore.recordsOf(request.dataType)) {
                if (request.matches(data)) {
                    found.add(new HealthData(data));
                }
            }
        }
        return new HealthResultHolder<>(new ReadResult(found));
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> insert(InsertRequest request) {
        synchronized (HealthDataStore.records) {
            for (HealthData data : request.data) {
                HealthData record = new HealthData(data);
                record.values.put(HealthConstants.Common.DATA_UUID, UUID.randomUUID().toString());
                record.values.put("pkg_name", store.context.getPackageName());
                HealthDataStore.recordsOf(request.dataType).add(record);
            }
        }
        return new HealthResultHolder<>(new HealthResultHolder.BaseResult(request.data.size()));
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> update(UpdateRequest request) {
        int count = 0;
        synchronized (HealthDataStore.records) {
            for (HealthData record : HealthDataStore.recordsOf(request.dataType)) {
                if (request.matches(record)) {
                    for (String key : request.data.values.keySet()) {
                        if (!Arrays.asList(HealthConstants.Common.DATA_UUID, "pkg_name").contains(key)) {
                            record.values.put(key, request.data.values.get(key));
                        }
                    }
                    count++;
                }
            }
        }
        return new HealthResultHolder<>(new HealthResultHolder.BaseResult(count));
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> delete(DeleteRequest request) {
        int count = 0;
        synchronized (HealthDataStore.records) {
            Iterator<HealthData> records = HealthDataStore.recordsOf(request.dataType).iterator();
            while (records.hasNext()) {
                if (request.matches(records.next())) {
                    records.remove();
                    count++;
                }
            }
        }
        return new HealthResultHolder<>(new HealthResultHolder.BaseResult(count));
    }
}
