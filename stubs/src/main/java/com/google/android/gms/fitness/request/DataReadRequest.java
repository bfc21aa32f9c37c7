// Stand-in for Google Fit's DataReadRequest: which data types to read or aggregate, over which
// time range, bucketed how.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final List<DataType> dataTypes;
    private final Map<DataType, DataType> aggregates;
    private final long startMillis;
    private final long endMillis;
    private final int bucketType;
    private final long bucketMinMillis;
    private final int limit;

    private DataReadRequest(Builder builder) {
        dataTypes = builder.dataTypes;
        aggregates = builder.aggregates;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        bucketType = builder.bucketType;
        bucketMinMillis = builder.bucketMinMillis;
        limit = builder.limit;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    /** The input types to aggregate, in the order they were asked for. */
    public List<DataType> getAggregatedDataTypes() {
        return new ArrayList<>(aggregates.keySet());
    }

    /** The aggregate type that an input type is aggregated into. */
    public DataType getAggregatedOutputType(DataType inputType) {
        return aggregates.get(inputType);
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /** Bucket.TYPE_ACTIVITY_TYPE when bucketed by activity type, else 0. */
    public int getBucketType() {
        return bucketType;
    }

    public long getBucketDuration(TimeUnit timeUnit) {
        return timeUnit.convert(bucketMinMillis, TimeUnit.MILLISECONDS);
    }

    /** At most this many points per data set; 0 for no limit. */
    public int getLimit() {
        return limit;
    }

    public static final class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private final Map<DataType, DataType> aggregates = new LinkedHashMap<>();
        private long startMillis;
        private long endMillis;
        private int bucketType;
        private long bucketMinMillis;
        private int limit;

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder aggregate(DataType inputType, DataType outputType) {
            aggregates.put(inputType, outputType);
            return this;
        }

        public Builder bucketByActivityType(int minDuration, TimeUnit timeUnit) {
            bucketType = Bucket.TYPE_ACTIVITY_TYPE;
            bucketMinMillis = timeUnit.toMillis(minDuration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            startMillis = timeUnit.toMillis(start);
            endMillis = timeUnit.toMillis(end);
            return this;
        }

        /**
         * Any value is kept, with 0 meaning no limit; Google Fit's setLimit rejects a limit that
         * is not positive.
         */
        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        /**
         * Only the time range is checked; Google Fit's build() also throws IllegalStateException
         * when nothing is read or aggregated, and when aggregation is asked for without bucketing.
         */
        public DataReadRequest build() {
            if (startMillis <= 0 || endMillis <= startMillis)
                throw new IllegalStateException("Invalid time range: " + startMillis + " to " + endMillis);
            return new DataReadRequest(this);
        }
    }
}
