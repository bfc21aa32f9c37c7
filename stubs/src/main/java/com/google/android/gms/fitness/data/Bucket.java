// Stand-in for Google Fit's Bucket: the aggregated data sets of one group of a read (here, one
// activity type).
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Unlike Google Fit's Bucket, this one has no getActivity or getSession; any summary data set
 * holds the activity.
 */
public final class Bucket {
    public static final int TYPE_ACTIVITY_TYPE = 3;

    private final long startMillis;
    private final long endMillis;
    private final int bucketType;
    private final List<DataSet> dataSets;

    public Bucket(long startMillis, long endMillis, int bucketType, List<DataSet> dataSets) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.bucketType = bucketType;
        this.dataSets = dataSets;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public int getBucketType() {
        return bucketType;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
