// Stand-in for Google Fit's HistoryClient: keeps the inserted data points in memory for as long
// as the process runs, and reads them back by data type and time range, plain or aggregated into
// one bucket per activity type.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private static final List<DataPoint> STORE = new ArrayList<>();

    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> insertData(DataSet dataSet) {
        if (account == null)
            return Fitness.signInRequired();
        insert(dataSet);
        return Tasks.forResult(null);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        if (account == null)
            return Fitness.signInRequired();
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        List<DataSet> dataSets = new ArrayList<>();
        for (DataType type : request.getDataTypes())
            dataSets.add(newDataSet(type, find(type, start, end, request.getLimit())));
        List<Bucket> buckets = new ArrayList<>();
        if (request.getBucketType() == Bucket.TYPE_ACTIVITY_TYPE)
            bucketByActivityType(request, start, end, buckets);
        return Tasks.forResult(new DataReadResponse(dataSets, buckets));
    }

    static void insert(DataSet dataSet) {
        synchronized (STORE) {
            STORE.addAll(dataSet.getDataPoints());
        }
    }

    /** The stored points of the type that overlap [start, end); at most limit of them unless 0. */
    private static List<DataPoint> find(DataType type, long start, long end, int limit) {
        List<DataPoint> found = new ArrayList<>();
        synchronized (STORE) {
            for (DataPoint point : STORE) {
                if (limit > 0 && found.size() == limit)
                    break;
                if (point.getDataType() == type && point.getStartTime(TimeUnit.MILLISECONDS) < end
                        && point.getEndTime(TimeUnit.MILLISECONDS) >= start)
                    found.add(point);
            }
        }
        return found;
    }

    private static DataSet newDataSet(DataType type, List<DataPoint> points) {
        DataSet dataSet = DataSet.create(new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_DERIVED).build());
        for (DataPoint point : points)
            dataSet.add(point);
        return dataSet;
    }

    /**
     * Groups the activity segments in the range by activity. Each activity with at least the
     * bucket's minimum duration gets a bucket spanning its segments, holding one data set per
     * aggregate asked for: the activity summary (activity, total duration in ms, segment count),
     * or the sum of the input type's first field over the time the segments cover, a point that
     * lies only partly inside counting in proportion.
     */
    private static void bucketByActivityType(DataReadRequest request, long start, long end, List<Bucket> buckets) {
        Map<String, List<long[]>> segmentsByActivity = new LinkedHashMap<>();
        for (DataPoint segment : find(DataType.TYPE_ACTIVITY_SEGMENT, start, end, 0)) {
            String activity = segment.getValue(Field.FIELD_ACTIVITY).asActivity();
            if (!segmentsByActivity.containsKey(activity))
                segmentsByActivity.put(activity, new ArrayList<long[]>());
            segmentsByActivity.get(activity).add(new long[] {
                    Math.max(start, segment.getStartTime(TimeUnit.MILLISECONDS)),
                    Math.min(end, segment.getEndTime(TimeUnit.MILLISECONDS))});
        }
        for (Map.Entry<String, List<long[]>> entry : segmentsByActivity.entrySet()) {
            long duration = 0, first = end, last = start;
            for (long[] segment : entry.getValue()) {
                duration += segment[1] - segment[0];
                first = Math.min(first, segment[0]);
                last = Math.max(last, segment[1]);
            }
            if (duration < request.getBucketDuration(TimeUnit.MILLISECONDS))
                continue;
            List<DataSet> dataSets = new ArrayList<>();
            for (DataType input : request.getAggregatedDataTypes()) {
                DataType output = request.getAggregatedOutputType(input);
                List<DataPoint> points = new ArrayList<>();
                DataPoint point = DataPoint.create(new DataSource.Builder().setDataType(output).setType(DataSource.TYPE_DERIVED).build())
                        .setTimeInterval(first, last, TimeUnit.MILLISECONDS);
                if (output == DataType.AGGREGATE_ACTIVITY_SUMMARY) {
                    point.getValue(Field.FIELD_ACTIVITY).setActivity(entry.getKey());
                    point.getValue(Field.FIELD_DURATION).setInt((int) duration);
                    point.getValue(Field.FIELD_NUM_SEGMENTS).setInt(entry.getValue().size());
                    points.add(point);
                } else if (sumOver(entry.getValue(), input, output.getFields().get(0), point)) {
                    points.add(point);
                }
                dataSets.add(newDataSet(output, points));
            }
            buckets.add(new Bucket(first, last, Bucket.TYPE_ACTIVITY_TYPE, dataSets));
        }
    }

    /** Sets the field of into to the sum over the segments; false if no point of input lies in them. */
    private static boolean sumOver(List<long[]> segments, DataType input, Field field, DataPoint into) {
        double sum = 0;
        boolean found = false;
        for (DataPoint point : find(input, into.getStartTime(TimeUnit.MILLISECONDS), into.getEndTime(TimeUnit.MILLISECONDS), 0)) {
            long pointStart = point.getStartTime(TimeUnit.MILLISECONDS);
            long pointEnd = point.getEndTime(TimeUnit.MILLISECONDS);
            for (long[] segment : segments) {
                double share;
                if (pointEnd == pointStart)
                    share = pointStart >= segment[0] && pointStart < segment[1] ? 1 : 0;
                else
                    share = Math.max(0, Math.min(pointEnd, segment[1]) - Math.max(pointStart, segment[0])) / (double) (pointEnd - pointStart);
                if (share > 0) {
                    sum += share * point.getValue(input.getFields().get(0)).asFloat();
                    found = true;
                }
            }
        }
        if (field.getFormat() == Field.FORMAT_INT32)
            into.getValue(field).setInt((int) Math.round(sum));
        else
            into.getValue(field).setFloat((float) sum);
        return found;
    }
}
